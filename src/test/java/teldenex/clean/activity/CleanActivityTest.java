/*
 * Drives CleanActivity end to end on Robolectric. setUp gives the box 300 MB free and a running
 * gamepad process through the HostActivityManager shadow. Each test adds processes and files to
 * external storage, starts the activity, and steps the main looper with run() until the texts, the
 * remaining files and the process list show the expected result. The scan threads work in real
 * time, so run() alternates short real sleeps with clock steps. Its 1000-turn cap ends silently,
 * which is why every wait is followed by assertions. The last test calls ApkScanner directly on
 * archives built with aapt.
 */
package teldenex.clean.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import org.junit.Before;
import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.HostActivityManager;
import teldenex.clean.model.JunkFile;
import teldenex.clean.util.ApkScanner;

public class CleanActivityTest extends HostTest {
    private static final String GAMEPAD = "com.atet.tvgamepad";
    /**
     * Bytes of the one aapt-built archive, made on first use by apk() and copied for every later
     * archive in this JVM.
     */
    private static byte[] sApk;

    private File storage;
    private HostActivityManager host;

    @Before
    public void setUp() {
        storage = Environment.getExternalStorageDirectory();
        // Shadow.extract yields HostActivityManager because robolectric.properties registers it
        // for ActivityManager; its run and setMemoryInfo set up the box for each test.
        host = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
        setAvailMb(300);
        // 20 << 10 kB is 20 MB; the gamepad is expected to keep running after every clean, so this
        // memory never counts as released.
        host.run(GAMEPAD, 2001, 20 << 10);
    }

    @Test
    public void cleansProcessesAndApkFilesThenCloses() throws Exception {
        // 80 MB and 40 MB: killing both frees 120 MB, lifting available memory from 300 to 420 MB,
        // the difference asserted below.
        host.run("org.example.player", 2002, 80 << 10);
        host.run("org.example.news", 2003, 40 << 10);
        File first = apk(new File(storage, "first.apk"));
        File second = apk(new File(storage, "Download/second.apk"));
        File note = write(new File(storage, "note.txt"), "keep me");

        // A box that has been up an hour: the steps' delays still show each text in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        CleanActivity activity = Robolectric.setupActivity(CleanActivity.class);
        String done = activity.getString(R.string.check_done);
        // A step of 0 keeps simulated time still while the scan threads finish, waiting only until
        // both check texts read done.
        run(0, () -> done.equals(text(activity.tv_search1)) && done.equals(text(activity.tv_search2)));
        assertEquals(done, text(activity.tv_search1));
        assertEquals(done, text(activity.tv_search2));
        assertTrue(activity.iv_clean_go.getAnimation() instanceof RotateAnimation);

        String cleaning = activity.getString(R.string.cleaning);
        run(10, () -> cleaning.equals(text(activity.iv_cleaning)));
        assertEquals(cleaning, text(activity.iv_cleaning));
        String completed = activity.getString(R.string.clean_completed);
        run(10, () -> completed.equals(text(activity.iv_cleaning)));
        // Taken on the turn the completed text appears, so the close delay below is measured in
        // simulated uptime to within one 10 ms step.
        long completedAt = SystemClock.uptimeMillis();
        assertEquals("Memory released: 120MB", text(activity.tv_search1));
        assertEquals("Deleted 2 junk files", text(activity.tv_search2));
        assertFalse(first.exists() || second.exists());
        assertTrue(note.exists());
        // The app's own process and the gamepad remain, in this order because
        // HostActivityManager.run appends and its kills keep the order of what is left.
        assertEquals(Arrays.asList("com.welmelor.tv", GAMEPAD), running());

        run(10, activity::isFinishing);
        long closedAfter = SystemClock.uptimeMillis() - completedAt;
        // Uptime moves in 10 ms steps here, so a window rather than an exact value checks that the
        // activity closes about two seconds after completion.
        assertTrue("closed after " + closedAfter, closedAfter >= 2000 && closedAfter < 3000);
    }

    /** No junk and less free memory after the kills than before: none is shown, not a negative figure. */
    @Test
    public void showsNoJunkAndZeroMemoryWhenNothingIsGained() throws Exception {
        File note = write(new File(storage, "note.txt"), "keep me");

        CleanActivity activity = Robolectric.setupActivity(CleanActivity.class);
        // Memory is lowered only after both steps have finished, so the drop falls between the
        // reading taken before the kills and the one taken after.
        run(0, () -> activity.finishedSteps == 2);
        // 250 MB after against 300 MB before would give -50 MB; the expected 0MB shows that the
        // figure is clamped.
        setAvailMb(250);
        run(10, activity::isFinishing);
        assertEquals("Memory released: 0MB", text(activity.tv_search1));
        assertEquals(activity.getString(R.string.no_trash_file), text(activity.tv_search2));
        assertEquals(activity.getString(R.string.clean_completed), text(activity.iv_cleaning));
        assertTrue(note.exists());
        assertEquals(Arrays.asList("com.welmelor.tv", GAMEPAD), running());
    }

    @Test
    public void withNoStorageShowsZeroResultsAndCloses() {
        host.run("org.example.player", 2002, 80 << 10);
        // A folder that is never created, so the scan has nothing to read; the last assertion
        // shows that processes are then left running too.
        ShadowEnvironment.setExternalStorageDirectory(new File(storage, "gone").toPath());

        CleanActivity activity = Robolectric.setupActivity(CleanActivity.class);
        run(10, activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("Memory released: 0MB", text(activity.tv_search1));
        assertEquals(activity.getString(R.string.no_trash_file), text(activity.tv_search2));
        assertTrue(running().contains("org.example.player"));
    }

    /** Only archives the package manager parses count; hidden files are skipped, hidden folders searched. */
    @Test
    public void scannerKeepsParsedArchivesOnly() throws Exception {
        // Each file tests one rule: extension case, a hidden folder, a hidden file, an unparsable
        // archive and a non-archive; only the first two should be found.
        File upper = apk(new File(storage, "UPPER.APK"));
        File inHiddenDir = apk(new File(storage, ".cache/inner.apk"));
        apk(new File(storage, ".hidden.apk"));
        write(new File(storage, "broken.apk"), "not an archive");
        write(new File(storage, "note.txt"), "text");

        List<String> found = new ArrayList<>();
        for (Object junk : new ApkScanner(RuntimeEnvironment.getApplication()).findApkFiles(storage)) {
            found.add(((JunkFile) junk).getPath());
        }
        // Natural String order: after the shared storage prefix, /.cache/inner.apk sorts before
        // /UPPER.APK because '.' comes before 'U'.
        found.sort(null);
        assertEquals(Arrays.asList(inHiddenDir.getPath(), upper.getPath()), found);
    }

    private void setAvailMb(long mb) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Converted to bytes: 300 << 20 is 314,572,800.
        memory.availMem = mb << 20;
        host.setMemoryInfo(memory);
    }

    private List<String> running() {
        List<String> names = new ArrayList<>();
        List<RunningAppProcessInfo> processes =
                RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class).getRunningAppProcesses();
        for (RunningAppProcessInfo p : processes) {
            names.add(p.processName);
        }
        return names;
    }

    /** Runs the main looper, the clock stepping stepMs a turn, while the scan threads work in real time. */
    private static void run(long stepMs, BooleanSupplier until) {
        // At most 1000 turns, which is about 10 s of real sleeping and, with a 10 ms step, at most
        // 10 s of simulated time; a condition still false then falls through to the caller's
        // assertions.
        for (int i = 0; i < 1000 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the loop go on without sleeping.
                throw new AssertionError(e);
            }
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static File write(File file, String text) throws Exception {
        // Creates nested parents such as Download/ and .cache/ before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** A real, tiny package archive made by aapt. */
    private static File apk(File file) throws Exception {
        // The archive is built once per JVM; aapt must be on the PATH and the framework resources
        // at the path given, and later calls only copy the cached bytes.
        if (sApk == null) {
            File dir = Files.createTempDirectory("junk").toFile();
            File manifest = write(new File(dir, "AndroidManifest.xml"), "<manifest package=\"org.example.junk\"/>");
            File out = new File(dir, "junk.apk");
            new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start().waitFor();
            sApk = Files.readAllBytes(out.toPath());
            // The temporary build files are removed once their bytes are held in sApk.
            out.delete();
            manifest.delete();
            dir.delete();
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sApk);
        return file;
    }
}
