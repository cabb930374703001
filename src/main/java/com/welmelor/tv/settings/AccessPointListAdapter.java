/*
 * Feeds a list view with nearby Wi-Fi access points and forwards connection requests to a
 * WifiUtils helper. updateAccesspointList swaps in a fresh scan list under mLock and asks the view
 * to redraw. getView draws each row with its SSID, a signal-strength icon, lock and arrow icons
 * for secured networks, and a highlight for the network named in currentConnectedName. That name
 * is set when setCurrentConnectedItemBySsid finds a match, including just before a connection by
 * WifiConfiguration starts.
 */
package com.welmelor.tv.settings;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AccessPointListAdapter extends BaseAdapter {
    public static final String TAG = AccessPointListAdapter.class.getSimpleName();

    public static void MYLOG(String str) {
    }

    Context mContext;
    WifiManager mWifiManager = null;
    List<WifiConfiguration> mWifiConfigList = null;
    WifiUtils mWifiUtils = null;
    /**
     * Guards reads and swaps of mScanResultList between updateAccesspointList, getCount and
     * getItem.
     */
    private Object mLock = new Object();
    int wifiState = -1;
    List<ScanResult> mScanResultList;
    private LayoutInflater mInflater;
    /**
     * Indexed by the bucket from calculateSignalLevel with four levels, where 0 is the weakest
     * signal, so the array must keep exactly four entries.
     */
    public static final int wifi_level_drawable[] = {R.drawable.ic_wifi_signal_1,
            R.drawable.ic_wifi_signal_2, R.drawable.ic_wifi_signal_3, R.drawable.ic_wifi_signal_4};
    /**
     * Static, so the highlighted network name is shared by every adapter instance and survives a
     * new adapter being created.
     */
    private static String currentConnectedName = null;

    public AccessPointListAdapter(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mScanResultList = new ArrayList<ScanResult>();
        mWifiUtils = new WifiUtils(mContext);
    }

    /**
     * Passes a null password for networks that need none.
     */
    public void connect2OpenAccessPoint(String SSID, int securityType) {
        mWifiUtils.connect2AccessPoint(SSID, null, securityType);
    }

    public void connect2AccessPoint(String SSID, String password, int securityType) {
        mWifiUtils.connect2AccessPoint(SSID, password, securityType);
    }

    public void connect2AccessPoint(WifiConfiguration wconf) {
        // A configuration's SSID may carry surrounding quotes, so they are stripped before
        // matching against scan results. The row is marked before the connect call starts.
        setCurrentConnectedItemBySsid(WifiUtils.removeDoubleQuotes(wconf.SSID));
        mWifiUtils.connect2AccessPoint(wconf);
    }

    public void updateAccesspointList() {
        synchronized (mLock) {
            mScanResultList = mWifiUtils.getWifiAccessPointList();
        }
        // Makes the list view query getCount and getView again for the new list.
        notifyDataSetChanged();
        MYLOG("update Accesspoint List now ,the size is : " + mScanResultList.size());
    }

    public int getCount() {
        synchronized (mLock) {
            if (mScanResultList == null) {
                return 0;
            }
            return mScanResultList.size();
        }
    }

    public Object getItem(int index) {
        synchronized (mLock) {
            if (mScanResultList != null)
                return mScanResultList.get(index);
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Compares against each scan SSID with quotes and surrounding spaces removed and stops at the
     * first match, which becomes the highlighted name before the list is redrawn. With no match or
     * an empty list it returns null and leaves the current highlight as it was.
     */
    public ScanResult setCurrentConnectedItemBySsid(String ssid) {
        if (mScanResultList == null || mScanResultList.size() <= 0)
            return null;
        for (int i = 0; i < mScanResultList.size(); i++) {
            String ScanSSID = WifiUtils.removeDoubleQuotes(mScanResultList.get(i).SSID).trim();
            MYLOG(i + ". SSID is : " + ScanSSID + " " + ssid);
            if (ScanSSID.equals(ssid)) {
                currentConnectedName = ssid;
                notifyDataSetChanged();
                return mScanResultList.get(i);
            }
        }
        return null;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        AccessPointItemHolder item;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ap_item_1, null);
            item = new AccessPointItemHolder();

            item.wifi_selected = (ImageView) convertView.findViewById(R.id.wifi_select_image);
            item.wifi_arrow = (ImageView) convertView.findViewById(R.id.wifi_ap_detail);
            item.wifi_lock = (ImageView) convertView.findViewById(R.id.wifi_ap_lock);
            item.wifi_level = (ImageView) convertView.findViewById(R.id.wifi_ap_level);

            item.wifi_ap_name = (TextView) convertView.findViewById(R.id.wifi_ap_name);
            convertView.setTag(item);
        } else {
            item = (AccessPointItemHolder) convertView.getTag();
        }
        // When no name has been set, the check mark and text color are left as the inflated or
        // recycled row already had them.
        if (currentConnectedName != null) {
            if (WifiUtils.removeDoubleQuotes(mScanResultList.get(index).SSID).trim()
                    .equals(currentConnectedName)) {
                item.wifi_selected.setVisibility(View.VISIBLE);
                item.wifi_ap_name.setTextColor(Color.GREEN);
                MYLOG("connected to : " + currentConnectedName);
            } else {
                item.wifi_selected.setVisibility(View.INVISIBLE);
                item.wifi_ap_name.setTextColor(Color.WHITE);
            }
        }

        int level = mWifiUtils.getWifiLevel(mScanResultList.get(index));
        // The value from getWifiLevel goes in as the RSSI, and calculateSignalLevel(level, 4) maps
        // it into 0 to 3, so it always lands inside the four-entry icon array.
        item.wifi_level.setBackgroundResource(wifi_level_drawable[WifiManager.calculateSignalLevel(level, 4)]);
        int SecType = WifiUtils.getSecurityType(mScanResultList.get(index));

        /*
         * Open and OWE networks show neither the lock nor the detail arrow.
         */
        if (SecType == WifiUtils.SECURITY_NONE || SecType == WifiUtils.SECURITY_OWE) {
            item.wifi_arrow.setVisibility(View.INVISIBLE);
            item.wifi_lock.setVisibility(View.INVISIBLE);
        } else {
            item.wifi_arrow.setVisibility(View.VISIBLE);
            item.wifi_lock.setVisibility(View.VISIBLE);
        }
        item.wifi_ap_name.setText(WifiUtils.removeDoubleQuotes(mScanResultList.get(index).SSID)
                .trim());

        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class AccessPointItemHolder {
        ImageView wifi_selected;
        ImageView wifi_lock;
        ImageView wifi_level;
        ImageView wifi_arrow;
        TextView wifi_ap_name;
    }
}
