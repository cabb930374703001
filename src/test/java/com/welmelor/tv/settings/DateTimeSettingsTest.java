/*
 * Checks DateTimeSettings. Row 0 toggles the automatic time-zone flag stored in WeatherConfig. Row
 * 1 opens a popup whose zones must match ZonePicker.constructTimezoneList, and picking one changes
 * the JVM default zone and the row's description. The default zone is captured per test instance
 * and restored after each test, so the change does not leak into other tests.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.mode.WeatherConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class DateTimeSettingsTest extends HostTest {
    /**
     * Captured when the test instance is built, before any zone is picked.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void autoZoneRowSwitchesAndZonePickSetsDefaultZone() {
        DateTimeSettings activity = Robolectric.setupActivity(DateTimeSettings.class);
        WeatherConfig config = WeatherConfig.getConfig(activity);
        ListView rows = activity.findViewById(R.id.lv_settings_main);
        // The starting flag is read rather than assumed; one click must invert it and a second
        // click must restore it.
        boolean auto = config.getTimezoneAuto();
        rows.performItemClick(null, 0, 0);
        assertEquals(!auto, config.getTimezoneAuto());
        rows.performItemClick(null, 0, 0);
        assertEquals(auto, config.getTimezoneAuto());

        rows.performItemClick(null, 1, 1);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView zones = popup.findViewById(R.id.lv_settings_main);
        // The list built with false gives both the expected row count and Tokyo's index, so the
        // test relies on the popup rows being in the same order.
        List<HashMap<String, Object>> expected = ZonePicker.constructTimezoneList(activity, false);
        assertEquals(expected.size(), zones.getCount());
        int tokyo = -1;
        for (int i = 0; i < expected.size(); i++) {
            if ("Asia/Tokyo".equals(expected.get(i).get("id"))) {
                tokyo = i;
            }
        }
        // If Tokyo is not in the list, tokyo stays -1 and that position is clicked.
        zones.performItemClick(null, tokyo, tokyo);
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        // A fresh view of row 1 must show the new zone's display name in the default locale.
        View zoneRow = rows.getAdapter().getView(1, null, rows);
        assertEquals(TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(),
                ((TextView) zoneRow.findViewById(R.id.list_item_desc1)).getText().toString());
    }
}
