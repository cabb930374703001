/*
 * Sets up and restores the host environment that the app's Robolectric tests run in. setUp records
 * which parts of the shortcut folder path were missing and whether the shortcut file existed, then
 * creates the folder and registers the services. tearDown later uses that record to undo only what
 * setUp created. writeShortcuts and readShortcuts give tests direct access to the file the screens
 * read and write. installApp and removeApp change Robolectric's package manager and then broadcast
 * the change and drain the main looper, so receivers have already reacted when they return.
 */
package com.welmelor.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import stubs.HostActivityManager;
import stubs.LoopbackServer;
import stubs.StorageVolumes;
import stubs.WeatherServices;

import stubs.ShadowActivityManagerNative;

/**
 * What the host gives the app under Robolectric: the folder of the shortcut file, made when
 * missing, and removed again with every file put there while the host ran; launcher apps
 * installed and removed through Robolectric's package manager, with the broadcasts the platform
 * sends then; mounted external storage; running processes with their memory
 * (stubs.HostActivityManager); the loopback server with its services; the sticky connectivity
 * broadcast; the storage service (stubs.StorageVolumes), with no volumes; the ad server stand-in
 * (stubs.AdServer); the activity manager stand-in (stubs.ShadowActivityManagerNative); the
 * ethernet service (stubs.EthernetService).
 */
public class TestHost {
    public static final File SHORTCUT_DIR = new File("/data/data/com.welmelor.tv");
    public static final File SHORTCUT_FILE = new File(SHORTCUT_DIR, "shortcut.cfg");

    /** The topmost folder setUp made for the shortcut file, or null. */
    private static File sMadeTop;
    /**
     * Whether the shortcut file already existed when setUp ran. tearDown deletes the file only
     * when this is false, so a file that was there beforehand survives the run.
     */
    private static boolean sHadFile;

    public static void setUp() {
        sMadeTop = null;
        // Walks up from SHORTCUT_DIR while each folder is missing, so sMadeTop ends as the highest
        // missing ancestor. For example, if /data exists but /data/data does not, it ends at
        // /data/data. If SHORTCUT_DIR already exists, the loop never runs and sMadeTop stays null.
        // This must run before mkdirs, because after mkdirs every folder exists.
        for (File dir = SHORTCUT_DIR; !dir.exists(); dir = dir.getParentFile()) {
            sMadeTop = dir;
        }
        SHORTCUT_DIR.mkdirs();
        // Checked after mkdirs, so it reflects only the file itself, not its folder.
        sHadFile = SHORTCUT_FILE.exists();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostActivityManager.clear();
        try {
            // An IOException here is rethrown unchecked so setUp needs no throws clause. The
            // services after this point are then not registered.
            LoopbackServer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        WeatherServices.register();
        // The platform keeps the last connectivity broadcast sticky: receivers get it when registered.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StorageVolumes.install();
        stubs.AdServer.install();
        ShadowActivityManagerNative.install();
        stubs.EthernetService.install();
    }

    public static void tearDown() {
        // Only a file that setUp did not find is removed, so a preexisting shortcut file is kept
        // even if a test rewrote it.
        if (!sHadFile) {
            SHORTCUT_FILE.delete();
        }
        File dir = SHORTCUT_DIR;
        // Deletes from SHORTCUT_DIR upward and stops after sMadeTop itself is deleted, because
        // delete runs before the equality test. It also stops as soon as a delete fails, for
        // example when a folder still holds other files. When sMadeTop is null, nothing is
        // deleted.
        while (sMadeTop != null && dir.delete() && !dir.equals(sMadeTop)) {
            dir = dir.getParentFile();
        }
    }

    /** The intent Start opens a screen with; the picker gets what the Apps video page's add item gives. */
    public static Intent startIntent(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Matched by simple name, so only a class with that exact name gets the picker extras.
        // Every other screen gets a bare explicit intent.
        if (screen.getSimpleName().equals("CustomAppsActivity")) {
            intent.putExtra("shortcutHead", "Video_Shortcut:").putExtra("shortcutMaxCount", -1)
                    .putExtra("shortcutCount", 2).putExtra("top", 180).putExtra("bottom", 320)
                    .putExtra("left", 190).putExtra("right", 320);
        }
        return intent;
    }

    /** Writes the shortcut file, one line each. */
    public static void writeShortcuts(String... lines) throws Exception {
        // FileWriter truncates any existing file. Each line is ending with "\n", so calling this
        // with no lines leaves an empty file.
        try (FileWriter out = new FileWriter(SHORTCUT_FILE)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
    }

    public static String readShortcuts() throws Exception {
        // Returns the raw contents including line breaks, e.g. "Music_shortcut:\n". It throws if
        // the file is missing.
        return new String(Files.readAllBytes(SHORTCUT_FILE.toPath()));
    }

    /** Installs app pkg with launcher activity pkg.Main, its label and a plain icon of colour argb. */
    public static ComponentName installApp(String pkg, String label, int argb) {
        // removeApp builds the same pkg + ".Main" name, so the two methods must stay in step.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        // Icon resource id 1 pairs with the drawable registered below for the same package and id.
        // Loading the icon therefore yields a ColorDrawable of argb, whose colour the tests check.
        info.icon = 1;
        // A MAIN action plus LAUNCHER category filter is what makes the activity show up in
        // launcher queries.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        pm.addDrawableResolution(pkg, 1, new ColorDrawable(argb));
        broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
        return component;
    }

    public static void removeApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The filter is cleared as well as the package removed, so launcher queries stop returning
        // the activity.
        pm.clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"));
        pm.removePackage(pkg);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
    }

    private static void broadcast(String action, String pkg) {
        // The data URI has the form "package:<pkg>". Idling the main looper afterwards runs the
        // receivers and anything they post, so tests can assert straight after installApp or
        // removeApp.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
