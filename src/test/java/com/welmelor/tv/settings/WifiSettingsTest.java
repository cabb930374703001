/*
 * Exercises the Wi-Fi settings screen against Robolectric's shadow WifiManager. setUp enables
 * Wi-Fi and seeds two scan results, one open and one WPA2-secured, and start() launches the
 * activity and drains the main looper before any view is read. The tests cover the title on/off
 * switch, the access point rows and an immediate connect to the open network, the password length
 * check for the secured one, and the dialog for a network that is already saved. Connection state
 * changes by replacing the shadow's connection info and active network and sending a connectivity
 * broadcast, after which the looper must be idled again before the screen updates.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;

public class WifiSettingsTest extends HostTest {
    /**
     * Fetched from the application, so the tests and the activity share the same shadowed service.
     */
    private WifiManager mWifi;

    @Before
    public void setUp() {
        mWifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        mWifi.setWifiEnabled(true);
        // Cafe advertises only [ESS] and so counts as open, while HomeNet advertises WPA2-PSK and
        // needs a password; the tests expect Cafe at row 0 and HomeNet at row 1.
        shadowOf(mWifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:01:02", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:01:01", "[WPA2-PSK-CCMP][ESS]", -45, 2412)));
    }

    private static WifiSettings start() {
        WifiSettings settings = Robolectric.setupActivity(WifiSettings.class);
        // setupActivity returns after resume; idling runs work the activity posted, such as
        // filling the list, before a test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static String text(WifiSettings settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static ListView list(WifiSettings settings) {
        return settings.findViewById(R.id.moreaccess_point);
    }

    /**
     * The tests expect null while no configuration for the ssid exists, which is how they prove
     * nothing was saved.
     */
    private WifiConfiguration saved(String ssid) {
        return WifiUtils.getWifiConfiguration(mWifi, ssid);
    }

    @Test
    public void titleSwitchTurnsWifiOffAndOn() {
        WifiSettings settings = start();
        View onOff = settings.findViewById(R.id.title_on_off);
        onOff.performClick();
        assertFalse(mWifi.isWifiEnabled());
        // The -1 default makes a missing setting fail the assertion instead of reading as off.
        assertEquals(0, Settings.Global.getInt(settings.getContentResolver(), Settings.Global.WIFI_ON, -1));
        // With Wi-Fi off the panel becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.wifi_root).getVisibility());
        onOff.performClick();
        assertTrue(mWifi.isWifiEnabled());
        assertEquals(1, Settings.Global.getInt(settings.getContentResolver(), Settings.Global.WIFI_ON, -1));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wifi_root).getVisibility());
    }

    @Test
    public void listsNetworksAndConnectsAnOpenOneAtOnce() throws Exception {
        WifiSettings settings = start();
        ListView list = list(settings);
        assertEquals(2, list.getAdapter().getCount());
        View open = list.getAdapter().getView(0, null, list);
        View secured = list.getAdapter().getView(1, null, list);
        assertEquals("Cafe", ((TextView) open.findViewById(R.id.wifi_ap_name)).getText().toString());
        assertEquals("HomeNet", ((TextView) secured.findViewById(R.id.wifi_ap_name)).getText().toString());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.wifi_ap_lock).getVisibility());
        assertEquals(View.VISIBLE, secured.findViewById(R.id.wifi_ap_lock).getVisibility());
        // The -50 dBm open network must use the fourth signal level, checked through the resource
        // id its background was created from.
        assertEquals(R.drawable.ic_wifi_signal_4,
                shadowOf(open.findViewById(R.id.wifi_ap_level).getBackground()).getCreatedFromResId());

        // An open network needs no password: the saved configuration's id must be the last network
        // the shadow enabled.
        list.performItemClick(null, 0, 0);
        assertEquals(saved("Cafe").networkId, (int) shadowOf(mWifi).getLastEnabledNetwork().first);
        String[] states = settings.getResources().getStringArray(R.array.wifi_status_array);
        // The status strings are indexed by NetworkInfo.State ordinal, so the CONNECTING text is
        // looked up the same way.
        assertEquals(states[NetworkInfo.State.CONNECTING.ordinal()], text(settings, R.id.wifi_connected_tip));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.23"));
        shadowOf(info).setMacAddress("02:00:00:00:02:01");
        shadowOf(mWifi).setConnectionInfo(info);
        // Both the WifiInfo and a CONNECTED Wi-Fi network are set before the broadcast, so the
        // receiver reads matching values when it refills the connection panel.
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        settings.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(states[NetworkInfo.State.CONNECTED.ordinal()], text(settings, R.id.wifi_connected_tip));
        assertEquals("Cafe", text(settings, R.id.wifi_ssid_value));
        assertEquals("192.0.2.23", text(settings, R.id.wifi_ip_address));
        assertEquals("02:00:00:00:02:01", text(settings, R.id.wifi_mac_address));
    }

    @Test
    public void securedNetworkTakesAPasswordOfEightOrMore() {
        WifiSettings settings = start();
        list(settings).performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wifi_connect).getVisibility());
        TextView password = settings.findViewById(R.id.password_edittext);
        // "short" has 5 characters, below the 8-character minimum, so the click only raises the
        // length-error toast and saves nothing.
        password.setText("short");
        settings.findViewById(R.id.share_connect).performClick();
        assertEquals(settings.getString(R.string.id_pwd_length_err), ShadowToast.getTextOfLatestToast());
        assertEquals(null, saved("HomeNet"));
        password.setText("password123");
        settings.findViewById(R.id.share_connect).performClick();
        // The stored key is the password wrapped in double quotes, the form WifiConfiguration uses
        // for a passphrase.
        assertEquals("\"password123\"", saved("HomeNet").preSharedKey);
        assertEquals(saved("HomeNet").networkId, (int) shadowOf(mWifi).getLastEnabledNetwork().first);
    }

    @Test
    public void savedNetworkConnectsOrIsForgotten() {
        WifiConfiguration config = new WifiConfiguration();
        // The quoted SSID is the form WifiConfiguration uses for text names; it is added before
        // start so that HomeNet is listed as already saved.
        config.SSID = "\"HomeNet\"";
        int id = mWifi.addNetwork(config);
        WifiSettings settings = start();
        list(settings).performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A saved network opens a dialog, and the password panel stays invisible.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.wifi_connect).getVisibility());
        // The negative button connects, so the id returned by addNetwork must be the last network
        // enabled.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, (int) shadowOf(mWifi).getLastEnabledNetwork().first);
        list(settings).performItemClick(null, 1, 1);
        // The positive button forgets the network, so afterwards no configuration for HomeNet
        // remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, saved("HomeNet"));
    }
}
