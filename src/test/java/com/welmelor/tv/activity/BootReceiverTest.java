/*
 * Checks that a boot broadcast is relayed as android.custom.action.BOOT_COMPLETED only while the
 * IP remote row in the Advanced settings is switched on. Each click on the row flips its state.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;
import com.welmelor.tv.settings.Advanced;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BootReceiverTest extends HostTest {
    private static final String RELAY = "android.custom.action.BOOT_COMPLETED";
    /**
     * Position of the IP remote row in the Advanced settings list.
     */
    private static final int IP_REMOTE_ROW = 3;

    private static long relaysOnBoot(Application app) {
        // Recorded broadcasts are cleared first so the count covers only this boot. Idling lets
        // the receiver run before counting.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> RELAY.equals(i.getAction())).count();
    }

    @Test
    public void bootRelaysOnlyWhileTheIpRemoteRowIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        ListView list = Robolectric.setupActivity(Advanced.class).findViewById(R.id.lv_settings_main);
        // The first click switches the row on, giving one relay. The second switches it off,
        // giving none.
        list.performItemClick(null, IP_REMOTE_ROW, IP_REMOTE_ROW);
        assertEquals(1, relaysOnBoot(app));
        list.performItemClick(null, IP_REMOTE_ROW, IP_REMOTE_ROW);
        assertEquals(0, relaysOnBoot(app));
    }
}
