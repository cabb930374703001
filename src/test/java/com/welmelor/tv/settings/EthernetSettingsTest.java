/*
 * Tests the Ethernet screen against a shadowed connectivity manager and the EthernetManager
 * configuration for "eth0". In DHCP mode the screen shows the MAC from sysfs and the IPv4 link
 * address, and the header switch turns Wi-Fi off. In static mode, invalid or unparsable text
 * brings up an error toast and keeps the saved DHCP configuration. Valid text saves a STATIC
 * configuration that a reopened screen reads back, and switching to DHCP clears it. A stored
 * static configuration without a gateway or DNS must still open.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class EthernetSettingsTest extends HostTest {
    /**
     * Application context shared by the helpers and the tests.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    private static String text(EthernetSettings settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Types the address, gateway and DNS, then presses OK, so each call is one save attempt.
     */
    private static void set(EthernetSettings settings, String ip, String gateway, String dns) {
        ((TextView) settings.findViewById(R.id.net_ip_et)).setText(ip);
        ((TextView) settings.findViewById(R.id.net_gateway_et)).setText(gateway);
        ((TextView) settings.findViewById(R.id.net_dns_et)).setText(dns);
        settings.findViewById(R.id.net_btn_ok).performClick();
    }

    /**
     * Fetches the configuration stored for "eth0" on each call, so it always shows the latest
     * save.
     */
    private IpConfiguration saved() {
        return ((EthernetManager) mApp.getSystemService(Context.ETHERNET_SERVICE)).getConfiguration("eth0");
    }

    @Test
    public void dhcpShowsMacAndLinkAddressAndHeaderTurnsWifiOff() throws Exception {
        // Registers a connected Ethernet network with the shadow connectivity manager so the
        // screen finds a link.
        Network eth = ShadowNetwork.newInstance(ConnectivityManager.TYPE_ETHERNET);
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(cm).addNetwork(eth, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // The IPv6 address is added before the IPv4 one, yet the IP field must show the IPv4
        // address, so the screen cannot simply take the first entry.
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress("2001:db8::10/64"));
        link.addLinkAddress(new LinkAddress("192.0.2.10/24"));
        shadowOf(cm).setLinkProperties(eth, link);
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        // Wi-Fi is turned on both in WifiManager and in the global WIFI_ON setting, so the header
        // click can be seen to clear both.
        wifi.setWifiEnabled(true);
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.WIFI_ON, 1);

        EthernetSettings settings = Robolectric.setupActivity(EthernetSettings.class);
        File mac = new File("/sys/class/net/eth0/address");
        // The expected MAC is read from the same sysfs file, or is empty when the host lacks that
        // file, so the check holds on any machine.
        assertEquals(mac.exists() ? Files.readAllLines(mac.toPath()).get(0) : "", text(settings, R.id.net_mac_et));
        assertTrue(((RadioButton) settings.findViewById(R.id.net_rb_dhcp)).isChecked());
        assertEquals("192.0.2.10", text(settings, R.id.net_ip_et));
        // The fourth item row is hidden in DHCP mode; selecting static mode shows it.
        assertEquals(View.GONE, settings.findViewById(R.id.net_ll_item4).getVisibility());

        settings.findViewById(R.id.root_rl_onoff_iv2).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), Settings.Global.WIFI_ON, -1));
    }

    @Test
    public void staticSavesOnlyValidSettingsAndDhcpSavesDhcp() {
        EthernetSettings settings = Robolectric.setupActivity(EthernetSettings.class);
        settings.findViewById(R.id.net_rb_static).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.net_ll_item4).getVisibility());
        assertTrue(settings.findViewById(R.id.net_ip_et).isEnabled());
        set(settings, "192.0.2.300", "192.0.2.1", "192.0.2.53");
        // An octet of 300 makes the address invalid: the error toast appears and the saved
        // assignment stays DHCP.
        assertEquals(settings.getString(R.string.e_invalid_settings), ShadowToast.getTextOfLatestToast());
        assertEquals(IpConfiguration.IpAssignment.DHCP, saved().getIpAssignment());

        set(settings, "192.0.2.20", "192.0.2.1", "192.0.2.53");
        // A valid triple is saved as STATIC.
        assertEquals(IpConfiguration.IpAssignment.STATIC, saved().getIpAssignment());
        StaticIpConfiguration config = saved().getStaticIpConfiguration();
        // Only the address was typed, yet it is stored with a /24 prefix, so the screen supplies
        // that prefix.
        assertEquals("192.0.2.20/24", config.ipAddress.toString());
        assertEquals("192.0.2.1", config.gateway.getHostAddress());
        assertEquals("192.0.2.53", config.dnsServers.get(0).getHostAddress());

        // A new activity must load the saved static values back into the fields and select static
        // mode.
        settings = Robolectric.setupActivity(EthernetSettings.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.net_rb_static)).isChecked());
        assertEquals("192.0.2.20", text(settings, R.id.net_ip_et));
        assertEquals("192.0.2.1", text(settings, R.id.net_gateway_et));
        assertEquals("192.0.2.53", text(settings, R.id.net_dns_et));
        settings.findViewById(R.id.net_rb_dhcp).performClick();
        settings.findViewById(R.id.net_btn_ok).performClick();
        assertEquals(IpConfiguration.IpAssignment.DHCP, saved().getIpAssignment());
        // Saving in DHCP mode removes the static configuration entirely, so it reads back as null.
        assertNull(saved().getStaticIpConfiguration());
    }

    @Test
    public void staticTextTheParserRejectsShowsTheErrorAndSavesNothing() {
        EthernetSettings settings = Robolectric.setupActivity(EthernetSettings.class);
        settings.findViewById(R.id.net_rb_static).performClick();
        // Each row breaks exactly one field, with a trailing dot or a leading plus on the address,
        // gateway or DNS in turn.
        String[][] bad = {{"192.0.2.20.", "192.0.2.1", "192.0.2.53"}, {"+192.0.2.20", "192.0.2.1", "192.0.2.53"},
                {"192.0.2.20", "+192.0.2.1", "192.0.2.53"}, {"192.0.2.20", "192.0.2.1", "+192.0.2.53"}};
        for (int i = 0; i < bad.length; i++) {
            set(settings, bad[i][0], bad[i][1], bad[i][2]);
            // The toast count starts at zero in this test, so after row i it must be exactly i +
            // 1: one toast per rejected attempt.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(settings.getString(R.string.e_invalid_settings), ShadowToast.getTextOfLatestToast());
            // A rejected attempt must not overwrite the stored DHCP assignment.
            assertEquals(IpConfiguration.IpAssignment.DHCP, saved().getIpAssignment());
        }
    }

    @Test
    public void storedStaticWithoutGatewayOrDnsOpens() {
        // Only the address is set, so the gateway and DNS servers are left unset when the screen
        // loads this configuration.
        StaticIpConfiguration config = new StaticIpConfiguration();
        config.ipAddress = new LinkAddress("192.0.2.20/24");
        ((EthernetManager) mApp.getSystemService(Context.ETHERNET_SERVICE)).setConfiguration("eth0",
                new IpConfiguration(IpConfiguration.IpAssignment.STATIC, IpConfiguration.ProxySettings.NONE, config, null));
        EthernetSettings settings = Robolectric.setupActivity(EthernetSettings.class);
        assertEquals("192.0.2.20", text(settings, R.id.net_ip_et));
        // Concatenating the two fields checks that both are empty in a single assertion.
        assertEquals("", text(settings, R.id.net_gateway_et) + text(settings, R.id.net_dns_et));
    }
}
