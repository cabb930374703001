/*
 * Runs one activity end to end under Robolectric with native graphics. setUp installs two apps, a
 * USB volume, shortcut entries and sample network answers. start builds the chosen activity and
 * runs its main looper, then prints the visible texts and draws the window to a PNG. activityClass
 * turns the -Dscreen name into a class, and printTexts and writePng walk and draw the decor view.
 */
package com.welmelor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.StorageVolumes;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one screen of the app under Robolectric, prints the texts it shows and writes a PNG of it
 * under target/. Not part of the test run: see README. -Dscreen=NAME picks the activity (a simple
 * name in the app's packages, or a full class name); Launcher by default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Searched in this order for a simple name, so a name found in more than one package resolves
     * to the first.
     */
    private static final String[] PACKAGES = {"com.welmelor.tv.activity.", "com.welmelor.tv.settings.",
            "teldenex.clean.activity."};

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        StorageVolumes.add(false, true); // a mounted USB disk, shown by the home screen's status bar
        // Two launcher apps and a shortcut file, so the home tiles and the Apps pages show apps.
        TestHost.installApp("demo.player", "Demo Player", 0xFFE53935);
        TestHost.installApp("demo.radio", "Demo Radio", 0xFF43A047);
        // Each entry ties a shortcut key to a package/activity pair, and all of them point at the
        // two apps installed above.
        TestHost.writeShortcuts("Home_Add0_Shortcut:demo.player/demo.player.Main;",
                "Video_Shortcut:demo.player/demo.player.Main;", "Music_shortcut:demo.radio/demo.radio.Main;");
        stubs.SampleNetwork.install();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("screen", "Launcher");
        Class<? extends Activity> screen = activityClass(name);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // before the looper loop starts.
        Activity activity = Robolectric.buildActivity(screen, TestHost.startIntent(screen)).setup().get();
        // 40 s on the main looper, with real time between steps for the screens' fetch threads.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        printTexts(root);
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        writePng(root, png);
        System.out.println("== PNG: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            // A dotted name is taken as a full class name and is not searched in PACKAGES.
            return (Class<? extends Activity>) Class.forName(name);
        }
        for (String pkg : PACKAGES) {
            try {
                return (Class<? extends Activity>) Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Thrown only after every package has missed.
        throw new ClassNotFoundException(name);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children print, even
        // VISIBLE ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // At least 1x1, because createBitmap throws on a zero size when the root was never laid
        // out.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
