/*
 * Checks that Info lists seven rows in a fixed order, each title paired with its value. The values
 * are the IPv4 address of the active network, the Ethernet MAC from sysfs and the Wi-Fi MAC from
 * WifiManager's connection info. They are followed by Build.MODEL, Build.VERSION.RELEASE,
 * Build.DISPLAY and the os.version property. The shadow connectivity and Wi-Fi managers are seeded
 * before the activity starts, so the screen reads these values when it is created.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;

public class InfoTest extends HostTest {
    @Test
    public void showsSevenRowsInOrder() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress("192.0.2.23/24"));
        // The link properties are attached to whatever network the shadow reports as active, which
        // is the one the screen reads.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:00:02:01");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        File mac = new File("/sys/class/net/eth0/address");

        Info info = Robolectric.setupActivity(Info.class);
        int[] titles = {R.string.ip_address, R.string.eth_mac, R.string.wifi_mac, R.string.release_board_name,
                R.string.android_version, R.string.product_build_version, R.string.kernel_version};
        // titles and values are parallel arrays. The Ethernet MAC is read from the host's sysfs
        // file, or is empty when that file is missing, so the check holds on any machine.
        String[] values = {"192.0.2.23", mac.exists() ? Files.readAllLines(mac.toPath()).get(0) : "",
                "02:00:00:00:02:01", Build.MODEL, Build.VERSION.RELEASE, Build.DISPLAY, System.getProperty("os.version")};
        ListView list = info.findViewById(R.id.listview);
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            // Each row is built fresh from the adapter with no convert view, so the check sees the
            // adapter's data directly.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(info.getString(titles[i]), ((TextView) row.findViewById(R.id.list_item_desc)).getText().toString());
            assertEquals(values[i], ((TextView) row.findViewById(R.id.output_value)).getText().toString());
        }
    }
}
