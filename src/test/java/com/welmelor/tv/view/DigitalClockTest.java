/*
 * Launches the home screen and compares the digital clock's text views with SimpleDateFormat
 * output for the current time. The 12/24-hour and date format values are written to
 * Settings.System and the main looper is idled, so that observers and time-tick broadcasts reach
 * the clock. The last test shows that a format change made while the window lacks focus is held
 * back until focus returns.
 */
package com.welmelor.tv.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;
import com.welmelor.tv.activity.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DigitalClockTest extends HostTest {
    /**
     * Kept so a test can change window focus after launch.
     */
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;

    @Test
    public void timeShowsIn24HourModeOrWithAmPm() {
        // Written before launch, so the clock's first render already uses 24-hour time.
        setting(Settings.System.TIME_12_24, "24");
        launch();
        assertShowsNow("HH:mm", R.id.dcot_time_text);
        // In 24-hour mode the AM/PM view is empty.
        assertEquals("", text(R.id.dcot_ampm_text));

        setting(Settings.System.TIME_12_24, "12");
        // The tick prompts a redraw that picks up the 12-hour setting.
        mLauncher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertShowsNow("h:mm", R.id.dcot_time_text);
        assertShowsNow("a", R.id.dcot_ampm_text);
    }

    @Test
    public void dateShowsTheDateFormatSettingAndItsChanges() {
        launch();
        // With no date format setting, the date view uses dd-MM-yyyy.
        assertShowsNow("dd-MM-yyyy", R.id.digital_clock_of_data_date_textview);
        assertShowsNow("EEEE", R.id.digital_clock_of_date_week_of_date_textview);
        assertShowsNow("dd", R.id.digital_clock_of_date_day_textview);
        assertShowsNow("MMMM", R.id.digital_clock_of_date_month_textview);
        assertShowsNow("yyyy", R.id.digital_clock_of_date_year_textview);

        setting(Settings.System.DATE_FORMAT, "yyyy/MM/dd");
        assertShowsNow("yyyy/MM/dd", R.id.digital_clock_of_data_date_textview);
    }

    @Test
    public void dateFormatChangedWhileUnfocusedShowsOnFocusGain() {
        launch();
        mController.windowFocusChanged(false);
        setting(Settings.System.DATE_FORMAT, "MM/dd/yyyy");
        // The old pattern is still shown, because the change was made without focus.
        assertShowsNow("dd-MM-yyyy", R.id.digital_clock_of_data_date_textview);
        mController.windowFocusChanged(true);
        idle();
        assertShowsNow("MM/dd/yyyy", R.id.digital_clock_of_data_date_textview);
    }

    private void launch() {
        // setup runs create through resume, and focus is then given explicitly, since the clock's
        // updates depend on it.
        mController = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true);
        mLauncher = mController.get();
        idle();
    }

    private void setting(String name, String value) {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), name, value);
        idle();
    }

    private String text(int id) {
        return ((TextView) mLauncher.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clock shows now in the pattern (or a minute ago, if the minute turned meanwhile). */
    private void assertShowsNow(String pattern, int id) {
        long now = System.currentTimeMillis();
        String shown = text(id);
        // The view is first compared with a minute earlier, in case the minute rolled over between
        // render and check: shown 10:59 while now is 11:00 passes. Only if that fails must the
        // text match the current minute.
        if (!shown.equals(new SimpleDateFormat(pattern).format(new Date(now - 60000)))) {
            assertEquals(new SimpleDateFormat(pattern).format(new Date(now)), shown);
        }
    }
}
