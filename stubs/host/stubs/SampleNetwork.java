/*
 * install() gives the WifiManager shadow three scan results and a HomeNet connection, and makes a
 * Wi-Fi network active with a /24 link at 192.0.2.23. It then adds an ethernet network with its
 * own link, which EthernetService's getLinkPropertiesForType finds by type. The signal level in
 * percent is set to 1.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * The network the start harness's box is on, set in Robolectric's shadows (addresses from the
 * documentation range 192.0.2.0/24, which nothing reaches): Wi-Fi on and connected to the secured
 * HomeNet as 192.0.2.23, the open Cafe and the secured Office in range, and an ethernet link
 * holding 192.0.2.10.
 */
public final class SampleNetwork {
    private SampleNetwork() {
    }

    public static void install() throws Exception {
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        ShadowWifiManager wifi = shadowOf(wm);
        wifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -45, 2412),
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:01:02", "[ESS]", -60, 2437),
                ShadowScanResult.newInstance("Office", "02:00:00:00:01:03", "[WPA2-PSK-CCMP][ESS]", -75, 5180)));
        ShadowWifiManager.setSignalLevelInPercent(1f);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID("HomeNet");
        shadowInfo.setInetAddress(InetAddress.getByName("192.0.2.23"));
        shadowInfo.setMacAddress("02:00:00:00:02:01");
        wifi.setConnectionInfo(info);

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivity.setLinkProperties(cm.getActiveNetwork(), link("192.0.2.23/24"));
        Network ethernet = ShadowNetwork.newInstance(ConnectivityManager.TYPE_ETHERNET);
        connectivity.addNetwork(ethernet, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        connectivity.setLinkProperties(ethernet, link("192.0.2.10/24"));
    }

    private static LinkProperties link(String address) {
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(address));
        return properties;
    }
}
