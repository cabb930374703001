/*
 * Tests the Advanced settings list. It must have five rows with fixed titles. The first row starts
 * the system settings, the second starts a Wi-Fi Direct activity, and the screen-saver row opens a
 * popup of timeouts that writes SCREEN_OFF_TIMEOUT. A component must be registered with the shadow
 * package manager to be startable. The second test leaves the Wi-Fi Direct one out and expects
 * that row to start nothing.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class AdvancedTest extends HostTest {
    /**
     * The Wi-Fi Direct activity that the second row, position 1, starts.
     */
    private static final ComponentName MIRACAST = new ComponentName("com.droidlogic.miracast",
            "com.droidlogic.miracast.WiFiDirectMainActivity");

    /**
     * Clicks a row and pops the next started intent, or null if none; popping consumes it, so each
     * click is checked on its own.
     */
    private static Intent click(Advanced advanced, ListView list, int position) {
        list.performItemClick(null, position, position);
        return shadowOf(advanced).getNextStartedActivity();
    }

    /**
     * Builds a fresh row view from the adapter, with no convert view, and reports whether its
     * check mark is visible. This reflects the adapter's state when called, not a view already on
     * screen.
     */
    private static boolean checked(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_check)
                .getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowsStartTheirScreensAndScreenSaverPicksATimeout() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName about = new ComponentName("com.android.settings", "com.android.settings.Settings");
        pm.addActivityIfNotPresent(about);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the system settings activity as a MAIN/LAUNCHER entry so the about row can
        // start it.
        pm.addIntentFilterForActivity(about, launcher);
        pm.addActivityIfNotPresent(MIRACAST);
        // Seeds the timeout at 8 minutes (480000 ms); the popup must show this as checked at index
        // 2.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 8 * 60 * 1000);

        Advanced advanced = Robolectric.setupActivity(Advanced.class);
        ListView list = advanced.findViewById(R.id.lv_settings_main);
        int[] titles = {R.string.system_option_about, R.string.system_option_p2p, R.string.system_option_remotecontrol,
                R.string.system_option_ipremote_bootstart, R.string.system_option_screen_saver};
        // The row count must equal the number of titles exactly, so an added row fails here.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView desc = list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_desc);
            assertEquals(advanced.getString(titles[i]), desc.getText().toString());
        }
        assertEquals(about, click(advanced, list, 0).getComponent());
        assertEquals(MIRACAST, click(advanced, list, 1).getComponent());

        // Position 4 is the screen-saver row; it opens a popup instead of an activity, found as
        // the application's latest popup window.
        click(advanced, list, 4);
        ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_settings_main);
        assertEquals(4, popup.getAdapter().getCount());
        assertEquals(true, checked(popup, 2));
        // Picking index 1 writes 4 minutes (240000 ms) and moves the check mark from index 2 to
        // index 1.
        popup.performItemClick(null, 1, 1);
        assertEquals(4 * 60 * 1000, Settings.System.getInt(advanced.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(true, checked(popup, 1));
        assertEquals(false, checked(popup, 2));
    }

    @Test
    public void p2pStartsNothingWhenAbsent() {
        Advanced advanced = Robolectric.setupActivity(Advanced.class);
        // With the Wi-Fi Direct component unregistered, the p2p row starts nothing and click
        // returns null.
        assertNull(click(advanced, advanced.findViewById(R.id.lv_settings_main), 1));
    }
}
