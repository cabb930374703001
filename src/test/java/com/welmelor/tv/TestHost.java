package com.welmelor.tv;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import stubs.HostActivityManager;
import stubs.LoopbackServer;
import stubs.StorageVolumes;
import stubs.WeatherServices;

/**
 * What the host gives the app under Robolectric: the folder of the shortcut file, made when
 * missing, and removed again with every file put there while the host ran; mounted external
 * storage; running processes with their memory (stubs.HostActivityManager); the loopback server
 * with its services; the sticky connectivity broadcast; the storage service
 * (stubs.StorageVolumes), with no volumes.
 */
public class TestHost {
    public static final File SHORTCUT_DIR = new File("/data/data/com.welmelor.tv");
    public static final File SHORTCUT_FILE = new File(SHORTCUT_DIR, "shortcut.cfg");

    private static boolean sMadeDir;
    private static boolean sHadFile;

    public static void setUp() {
        sMadeDir = !SHORTCUT_DIR.exists() && SHORTCUT_DIR.mkdirs();
        sHadFile = SHORTCUT_FILE.exists();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostActivityManager.clear();
        try {
            LoopbackServer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        WeatherServices.register();
        // The platform keeps the last connectivity broadcast sticky: receivers get it when registered.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StorageVolumes.install();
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
