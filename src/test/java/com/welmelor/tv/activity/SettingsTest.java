/*
 * Checks that every tile of the Settings activity starts the right activity, by clicking the
 * tile's view and reading the next intent Robolectric recorded as started. Tiles for in-app
 * screens resolve to classes in the settings package. Two tiles point outside the app. The first
 * test registers those two components with the shadow package manager so they can be started. The
 * second test leaves them unregistered and expects those tiles to start nothing.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class SettingsTest extends HostTest {
    /**
     * Package name of the outside speed-test app; its launcher component below is built from it.
     */
    private static final String SPEED_TEST = "org.zwanoo.android.speedtest";

    /**
     * Pops the next started intent from the shadow activity and returns its component, or null
     * when the click started nothing. Popping consumes the intent, so each call sees only what its
     * own click started, provided every click starts at most one activity.
     */
    private static ComponentName click(Settings settings, int id) {
        settings.findViewById(id).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        return started == null ? null : started.getComponent();
    }

    @Test
    public void eachTileOpensItsScreen() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName sub = new ComponentName("com.android.settings", "com.android.settings.SubSettings");
        // The system sub-settings activity must exist in the shadow package manager, or the
        // advanced-wifi tile has nothing to start.
        pm.addActivityIfNotPresent(sub);
        ComponentName speed = new ComponentName(SPEED_TEST, SPEED_TEST + ".Main");
        pm.addActivityIfNotPresent(speed);
        // Registers the speed-test component as its package's MAIN/LAUNCHER entry, which is how
        // that tile's launch lookup finds it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(speed, launcher);

        Settings settings = Robolectric.setupActivity(Settings.class);
        // tiles and screens are parallel arrays: tile i must start the screen at index i, so
        // reordering one array requires the same change in the other.
        int[] tiles = {R.id.focus_child_item_wifi, R.id.focus_child_item_ethernet, R.id.focus_child_item_display,
                R.id.focus_child_item_hdmi, R.id.focus_child_item_sound, R.id.focus_child_item_date,
                R.id.focus_child_item_info, R.id.focus_child_item_advanced};
        String[] screens = {"WifiSettings", "EthernetSettings", "DisplaySettings", "HdmiSettings", "SoundSettings",
                "DateTimeSettings", "Info", "Advanced"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals("com.welmelor.tv.settings." + screens[i], click(settings, tiles[i]).getClassName());
        }
        assertEquals(sub, click(settings, R.id.focus_child_item_advanced_wifi));
        assertEquals(speed, click(settings, R.id.focus_child_item_speed_test));
    }

    @Test
    public void outsideTilesStartNothingWhenAbsent() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        // With neither outside component registered, clicking either tile records no started
        // intent, so click returns null.
        assertNull(click(settings, R.id.focus_child_item_advanced_wifi));
        assertNull(click(settings, R.id.focus_child_item_speed_test));
    }
}
