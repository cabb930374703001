package com.welmelor.tv;

import java.io.File;

/**
 * What the host gives the app under Robolectric: the folder of the shortcut file, made when
 * missing, and removed again with every file put there while the host ran; the ethernet service
 * (stubs.EthernetService).
 */
public class TestHost {
    public static final File SHORTCUT_DIR = new File("/data/data/com.welmelor.tv");
    public static final File SHORTCUT_FILE = new File(SHORTCUT_DIR, "shortcut.cfg");

    private static boolean sMadeDir;
    private static boolean sHadFile;

    public static void setUp() {
        sMadeDir = !SHORTCUT_DIR.exists() && SHORTCUT_DIR.mkdirs();
        sHadFile = SHORTCUT_FILE.exists();
        stubs.EthernetService.install();
    }

    public static void tearDown() {
        if (!sHadFile) {
            SHORTCUT_FILE.delete();
        }
        if (sMadeDir) {
            SHORTCUT_DIR.delete();
        }
    }
}
