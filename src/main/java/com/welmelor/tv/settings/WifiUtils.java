/*
 * Wraps WifiManager for a settings screen: turning Wi-Fi on and off, listing scanned networks,
 * telling a network's security type from its capability string, and saving and enabling a
 * configuration. The usual path is getWifiAccessPointList, then getSecurityType on the chosen
 * result, then connect2AccessPoint with the SSID, password and that type. That call removes any
 * old saved entry, adds a new one and enables it. sWifiConfiguration is static, so the last
 * connect request is shared by all instances. Saved entries are matched by unquoted SSID through
 * removeDoubleQuotes.
 */
package com.welmelor.tv.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wi-Fi helpers over WifiManager. Security types: 0 open, 1 WPA/WPA2/WPA3 personal, 2 WEP,
 * 3 802.1x EAP, 4 OWE (enhanced open); 0 and 4 need no password.
 */
public class WifiUtils {
    /**
     * SECURITY_NONE and SECURITY_OWE are package-visible and the other three are private. The
     * numbers must match what getSecurityType returns and what connect2AccessPoint switches on.
     */
    static final int SECURITY_NONE = 0;
    private static final int SECURITY_WPA = 1;
    private static final int SECURITY_WEP = 2;
    private static final int SECURITY_EAP = 3;
    static final int SECURITY_OWE = 4;

    /**
     * The configuration of the last connect request, SSID in double quotes as WifiInfo gives it.
     */
    public static WifiConfiguration sWifiConfiguration = null;
    private static String sPassWord = null;
    private static String sApName = null;

    private WifiManager mWifiManager;

    public WifiUtils(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        mWifiManager.setWifiEnabled(true);
    }

    public void closeWifi() {
        mWifiManager.setWifiEnabled(false);
    }

    /**
     * Scan results with hidden networks left out and one entry per SSID, the strongest.
     */
    public List<ScanResult> getWifiAccessPointList() {
        // Keyed by SSID in order of first appearance, so the output keeps the scan order while
        // each entry holds the strongest result for its SSID.
        LinkedHashMap<String, ScanResult> map = new LinkedHashMap<String, ScanResult>();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (TextUtils.isEmpty(result.SSID))
                    continue;
                ScanResult old = map.get(result.SSID);
                // level is RSSI in dBm, so a greater value is stronger: -45 replaces -70, never
                // the reverse.
                if (old == null || old.level < result.level)
                    map.put(result.SSID, result);
            }
        }
        return new ArrayList<ScanResult>(map.values());
    }

    /**
     * Replaces any saved configuration of SSID with a new one for the password and type.
     */
    public void connect2AccessPoint(String SSID, String password, int securityType) {
        // Removing the old entry first keeps one saved entry per SSID; otherwise addNetwork would
        // add a second entry with the same name.
        WifiConfiguration config = getWifiConfiguration(mWifiManager, SSID);
        if (config != null) {
            mWifiManager.removeNetwork(config.networkId);
        }
        config = new WifiConfiguration();
        // A text SSID goes in double quotes, so Home is stored as "\"Home\"".
        config.SSID = "\"" + SSID + "\"";
        switch (securityType) {
            case SECURITY_WPA:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = "\"" + password + "\"";
                break;
            case SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                int length = password.length();
                // 10, 26 or 58 hex digits are a raw key; anything else is an ASCII key.
                if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                    // "1A2B3C4D5E", ten hex digits, is stored as is; "secret" falls through to the
                    // quoted form below.
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = "\"" + password + "\"";
                }
                // Slot 0 is the only key filled above, so it is also the key used for sending.
                config.wepTxKeyIndex = 0;
                break;
            case SECURITY_EAP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                // EAP networks are always set up as PEAP, with the password as the credential.
                config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
                config.enterpriseConfig.setPassword(password);
                break;
            case SECURITY_OWE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.OWE);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        // addNetwork returns the new id, or -1 when it fails. The id is kept in config for
        // enableNetwork.
        config.networkId = mWifiManager.addNetwork(config);
        connect2AccessPoint(config);
    }

    public void connect2AccessPoint(WifiConfiguration config) {
        // Recorded whether or not enableNetwork succeeds.
        sWifiConfiguration = config;
        // true disables the other saved networks for this attempt, so the connection goes to this
        // one.
        mWifiManager.enableNetwork(config.networkId, true);
    }

    public static void setPassWord(String password) {
        sPassWord = password;
    }

    public static void setApName(String apName) {
        sApName = apName;
    }

    /**
     * SSID is compared without double quotes.
     */
    public static boolean isSave(WifiManager wifiManager, String SSID) {
        return getWifiConfiguration(wifiManager, SSID) != null;
    }

    /**
     * The saved configuration whose unquoted SSID equals SSID, or null.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, String SSID) {
        // getConfiguredNetworks can return null, and that case falls through to null.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved entries with a null SSID are skipped. If several entries share a name, the
                // first match wins.
                if (config.SSID != null && removeDoubleQuotes(config.SSID).equals(SSID))
                    return config;
            }
        }
        return null;
    }

    public static void forgetConfiguration(Context context, WifiConfiguration config) {
        if (config == null)
            return;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.removeNetwork(config.networkId);
        // saveConfiguration makes the removal persist.
        wifiManager.saveConfiguration();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about the Wi-Fi network type only, so a connected Ethernet link does not count.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * "\"Home\"" becomes Home; a string not wrapped in double quotes is returned as it is.
     */
    public static String removeDoubleQuotes(String string) {
        if (string == null)
            return null;
        int length = string.length();
        // The length > 1 test means a lone "\"" comes back unchanged; "\"\"" becomes the empty
        // string.
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * The RSSI in dBm, for WifiManager.calculateSignalLevel.
     */
    public int getWifiLevel(ScanResult result) {
        return result.level;
    }

    /**
     * The checks run in this order because a capability string can name several types. "[WEP]"
     * wins over all. "[WPA2-PSK-CCMP][WPA2-EAP-CCMP]" counts as personal, type 1. Null
     * capabilities count as open.
     */
    public static int getSecurityType(ScanResult result) {
        String cap = result.capabilities;
        if (cap == null)
            return SECURITY_NONE;
        if (cap.contains("WEP"))
            return SECURITY_WEP;
        if (cap.contains("PSK") || cap.contains("SAE"))
            return SECURITY_WPA;
        if (cap.contains("EAP"))
            return SECURITY_EAP;
        if (cap.contains("OWE"))
            return SECURITY_OWE;
        return SECURITY_NONE;
    }
}
