/*
 * Drives the sound output picker: a click on a fixed row must set the OutputModeManager's digital
 * mode, write the row index minus one to the global "digital_sound" setting and clear the "auto"
 * preference, while row 0 turns automatic mode on. checkedRow reads the check marks, and fresh
 * activities are built to confirm that the last pick is marked from stored state rather than from
 * the instance that handled the click.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.droidlogic.app.OutputModeManager;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SoundSettingsTest extends HostTest {
    /**
     * Indexed by list row; row 0 is the automatic choice with no fixed mode, so its entry is null
     * and is never compared.
     */
    private static final String[] MODES = {null, "PCM", "SPDIF passthrough", "HDMI passthrough"};

    @Test
    public void pickSetsDigitalModeAndSettingAndReopeningChecksIt() throws Exception {
        OutputModeManager manager = new OutputModeManager(RuntimeEnvironment.getApplication());
        SoundSettings activity = Robolectric.setupActivity(SoundSettings.class);
        // With no earlier pick, the activity opens with the PCM row marked.
        assertEquals(1, checkedRow(activity));
        // The order 2, 3, 1 visits every fixed mode and ends on the first, so each pick changes
        // state; row 3 must give "HDMI passthrough" and a setting of 2.
        for (int row : new int[] {2, 3, 1}) {
            pick(activity, row);
            assertEquals(MODES[row], manager.getDigitalMode());
            assertEquals(row - 1, Settings.Global.getInt(activity.getContentResolver(), "digital_sound"));
            assertFalse(prefs(activity).getBoolean("auto", true));
        }
        pick(activity, 3);
        // A new activity is built, so the mark can only come from what the earlier pick stored.
        assertEquals(3, checkedRow(Robolectric.setupActivity(SoundSettings.class)));

        pick(activity, 0);
        assertTrue(prefs(activity).getBoolean("auto", false));
        // In auto mode the stored setting equals whatever autoSwitchHdmiPassthough returns, not a
        // value derived from the row.
        assertEquals(manager.autoSwitchHdmiPassthough(), Settings.Global.getInt(activity.getContentResolver(), "digital_sound"));
        assertEquals(0, checkedRow(Robolectric.setupActivity(SoundSettings.class)));
    }

    private static void pick(SoundSettings activity, int row) {
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(null, row, row);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("preference_box_settings", Context.MODE_PRIVATE);
    }

    private static int checkedRow(SoundSettings activity) {
        ListView list = activity.findViewById(R.id.list_view);
        int checked = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.check).getVisibility() == View.VISIBLE) {
                // Fails if two rows show a check, so the helper also proves the marks are
                // exclusive; it returns -1 when no row is checked.
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }
}
