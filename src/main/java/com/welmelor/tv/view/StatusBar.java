/*
 * Status strip that inflates a layout with ethernet, Wi-Fi, SD card and USB icons and keeps their
 * visibility and the Wi-Fi signal image in step with the device. While attached to a window, it
 * listens for connectivity, signal-strength and media mount broadcasts. Network broadcasts are
 * acted on only while the window has focus, but media broadcasts always are. Each broadcast
 * becomes a message on mHandler, whose handler posts the real refresh to the view's own handler,
 * so icons are read and set only while the view is attached. Initial icon state is set directly on
 * attach, and the network icons are checked again whenever focus returns.
 */
package com.welmelor.tv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welmelor.tv.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class StatusBar extends RelativeLayout {
	private static final String TAG = StatusBar.class.getSimpleName();

    /**
     * Empty body, so logging is a no-op; only the string building at each call site still runs.
     */
    public static void LOG(String logString) {
    }

    /**
     * Number of Wi-Fi signal levels requested from calculateSignalLevel, giving levels 0 to 4 that
     * getLevelResId maps to icons.
     */
    private static final int WIFI_LEVEL_COUNT = 5;

    private Context mContext;

    /**
     * Guards receiver registration so each attach registers once and each detach unregisters once.
     */
    private boolean mAttached;

    /**
     * Starts false, so network broadcasts are ignored until the first focus callback sets it; that
     * callback then queues a check itself.
     */
    private boolean mFocused;

    private ImageView vEthernet;

    private ImageView vWifi;

    private ImageView vSdcard;

    private ImageView vUsb;

    private View mStatusBarContainer;

    private ConnectivityManager mConnectivityManager ;

    private WifiManager mWifiManager ;

    /**
     * Last active network read by updateNetworkState; null means no connection.
     */
    private NetworkInfo mNetworkInfo;

    private StorageManager mStorageManager;

    private final NetworkStateChangeReceiver mNetworkStateChangedReceiver =
                new NetworkStateChangeReceiver();

    /**
     * A connectivity change drops both pending network messages and queues a status check; a
     * signal change queues a UI update. Both end in the same updateNetworkState call, and removing
     * pending messages first collapses bursts into one refresh.
     */
    final class NetworkStateChangeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG(" NetworkStateChangeReceiver action = "+ action);

            // Broadcasts that arrive while unfocused are dropped; onWindowFocusChanged catches up
            // instead.
            if(intent != null && mFocused){
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    mHandler.removeMessages(MSG_UPDATE_NETWORK_UI);
                    mHandler.removeMessages(MSG_CHECK_NETWORK_STATUS);
                    mHandler.sendEmptyMessage(MSG_CHECK_NETWORK_STATUS);
                } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                    mHandler.removeMessages(MSG_UPDATE_NETWORK_UI);
                    mHandler.sendEmptyMessage(MSG_UPDATE_NETWORK_UI);
                }
            }
        }
    }

    /**
     * Message codes for mHandler; the two network codes are handled alike.
     */
    private static final int MSG_UPDATE_NETWORK_UI = 0xff00;
    private static final int MSG_CHECK_NETWORK_STATUS= 0xff01;
    private static final int MSG_CHECKED_MEDIA = 0xff02;

    /**
     * Runs on the looper of the thread that constructs the view. It does not touch views itself
     * but posts to getHandler(), which is null when the view is detached, so messages handled
     * after detach change nothing.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_NETWORK_UI:
                case MSG_CHECK_NETWORK_STATUS: {
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            public void run() {
                                updateNetworkState();
                             }
                        });
                    }
                    break;
                }
                // Re-reads both SD card and USB state from the storage volumes, whichever media
                // action caused the message.
                case MSG_CHECKED_MEDIA: {
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            public void run() {
                                    updateMediaSdcardStatus(isSdcardExists());
                                    updateMediaUsbStatus(isUsbExists());

                            }
                        });
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public StatusBar(Context context) {
        super(context);
        initializeStatusBar(context);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeStatusBar(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG("onAttachedToWindow");
        // Registers both receivers and sets every icon at once, so the bar is correct before any
        // broadcast arrives.
        if (!mAttached) {
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            mContext.registerReceiver(mNetworkStateChangedReceiver, networkFilter);

            updateNetworkState();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            // Media broadcasts carry a file URI as data, and a filter without a matching data
            // scheme would not receive them.
            filter.addDataScheme("file");
            mContext.registerReceiver(mediaReceiver, filter);

            updateMediaSdcardStatus(isSdcardExists());
            updateMediaUsbStatus(isUsbExists());

            mAttached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG("onDetachedFromWindow");
        // Unregistering a receiver that is not registered throws, hence the flag check.
        if (mAttached) {
            mContext.unregisterReceiver(mNetworkStateChangedReceiver);

            mContext.unregisterReceiver(mediaReceiver);

            mAttached = false;
        }
    }

    /**
     * Handles media broadcasts regardless of focus. Each mount, eject, unmount or removal drops
     * any pending media message and queues a fresh one, so a burst triggers a single re-scan.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String path = intent.getData().getPath();
            LOG(" mediaReceiver action = " + action + " path." + path);
            if (action == null || path == null) {
                return;
            } else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                mHandler.removeMessages(MSG_CHECKED_MEDIA);
                Message ms = mHandler.obtainMessage(MSG_CHECKED_MEDIA);
                ms.arg1 = 0;
                mHandler.sendMessage(ms);
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                mHandler.removeMessages(MSG_CHECKED_MEDIA);
                Message ms = mHandler.obtainMessage(MSG_CHECKED_MEDIA);
                ms.arg1 = 1;
                mHandler.sendMessage(ms);
            }
        }

    };

    private void initializeStatusBar(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStatusBarContainer = inflater.inflate(R.layout.status_bar_container, this);

        vEthernet = (ImageView) mStatusBarContainer.findViewById(R.id.ethernet);
        vWifi = (ImageView) mStatusBarContainer.findViewById(R.id.wifi);
        vSdcard = (ImageView) mStatusBarContainer.findViewById(R.id.sdcard);
        vUsb = (ImageView) mStatusBarContainer.findViewById(R.id.usb);

        mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        mStorageManager = (StorageManager)mContext.getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Reads the active network and shows the matching icon. For Wi-Fi, an RSSI of
     * Integer.MAX_VALUE shows the full-signal icon; otherwise the RSSI is bucketed into
     * WIFI_LEVEL_COUNT levels. Ethernet shows its icon and hides Wi-Fi, and no active network
     * hides both. An active network of any other type leaves both icons as they were.
     */
    private void updateNetworkState(){
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null ) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                vEthernet.setVisibility(View.GONE);
                vWifi.setVisibility(View.VISIBLE);
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                int rssi = wifiInfo.getRssi();
                if (rssi == Integer.MAX_VALUE) {
                    vWifi.setImageResource(R.drawable.pkg_status_wifi_signal_full_greater_icon);
                } else {
                    int level = WifiManager.calculateSignalLevel(rssi, WIFI_LEVEL_COUNT);
                    vWifi.setImageResource(getLevelResId(level));
                }
            }
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                vWifi.setVisibility(View.GONE);
                vEthernet.setImageResource(R.drawable.pkg_status_ethernet_icon);
                vEthernet.setVisibility(View.VISIBLE);
            }
        } else {
            vWifi.setVisibility(View.GONE);
            vEthernet.setVisibility(View.GONE);
        }
    }

    /**
     * Maps levels 0 to 4 to rising signal icons; for example, level 3 gives the third_greater
     * icon. Any other value falls back to the lowest icon.
     */
    private int getLevelResId(int level) {
        int resId = R.drawable.pkg_status_wifi_signal_icon;
        switch (level) {
            case 0:
                resId = R.drawable.pkg_status_wifi_signal_icon;
                break;
            case 1:
                resId = R.drawable.pkg_status_wifi_signal_first_greater_icon;
                break;
            case 2:
                resId = R.drawable.pkg_status_wifi_signal_second_greater_icon;
                break;
            case 3:
                resId = R.drawable.pkg_status_wifi_signal_third_greater_icon;
                break;
            case 4:
                resId = R.drawable.pkg_status_wifi_signal_full_greater_icon;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        LOG("onWindowFocusChanged." + hasWindowFocus);

        // Records focus for the network receiver. Regaining focus queues a status check that
        // covers changes dropped while unfocused; losing focus queues nothing.
        mFocused = hasWindowFocus;
        
        if(hasWindowFocus){
            mHandler.removeMessages(MSG_UPDATE_NETWORK_UI);
            mHandler.removeMessages(MSG_CHECK_NETWORK_STATUS);
            mHandler.sendEmptyMessage(MSG_CHECK_NETWORK_STATUS);
        }
    }

    private void updateMediaUsbStatus(boolean isUsbExists) {
        if (isUsbExists) {
            vUsb.setVisibility(View.VISIBLE);
        } else {
            vUsb.setVisibility(View.GONE);
        }

    }

    private void updateMediaSdcardStatus(boolean isSdcardExists) {
        if (isSdcardExists) {
            vSdcard.setVisibility(View.VISIBLE);
        } else {
            vSdcard.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true as soon as a public, readable mounted volume sits on a USB disk and its storage
     * state is exactly MEDIA_MOUNTED; a read-only mount reports another state and does not count.
     * Returns false when no volume qualifies, including when the list is empty.
     */
    private boolean isUsbExists() {
        final List<VolumeInfo> volumes = mStorageManager.getVolumes();
        Collections.sort(volumes, VolumeInfo.getDescriptionComparator());
        for (VolumeInfo vol : volumes) {
            if (vol != null) {
                if (vol.isMountedReadable() && vol.getType() == VolumeInfo.TYPE_PUBLIC) {
                    DiskInfo disk = vol.getDisk();
                    File file = vol.getPath();
                    LOG("usb file."+file);
                    if(disk.isUsb() && Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isUsbExists, but it matches SD card disks instead of USB ones.
     */
    private boolean isSdcardExists(){
        final List<VolumeInfo> volumes = mStorageManager.getVolumes();
        Collections.sort(volumes, VolumeInfo.getDescriptionComparator());
        for (VolumeInfo vol : volumes) {
            if (vol != null) {
                if (vol.isMountedReadable() && vol.getType() == VolumeInfo.TYPE_PUBLIC) {
                    DiskInfo disk = vol.getDisk();
                    File file = vol.getPath();
                    LOG("sd file."+file);
                    if(disk.isSd() && Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
