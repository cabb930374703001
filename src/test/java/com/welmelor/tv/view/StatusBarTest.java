/*
 * Verifies the home screen's status bar icons. Wi-Fi and Ethernet follow the active network from
 * the shadow ConnectivityManager, Wi-Fi signal follows the shadow WifiManager's RSSI, SD card and
 * USB follow volumes registered through the StorageVolumes stub, and the bar can be found by its
 * accessibility id. Changes reach the bar through broadcasts drained by idle(). While the window
 * lacks focus, network changes wait until focus returns, so launch takes the initial focus state.
 */
package com.welmelor.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.storage.VolumeInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeIdManager;
import android.widget.ImageView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;
import com.welmelor.tv.activity.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StorageVolumes;

public class StatusBarTest extends HostTest {
    /**
     * Kept so a test can give focus after launch.
     */
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;

    @Test
    public void networkIconsFollowTheActiveNetwork() {
        launch(true);
        // Set before the connectivity broadcast, so the first Wi-Fi icon already reflects -70 dBm.
        rssi(-70);
        network(ConnectivityManager.TYPE_WIFI);
        assertIcons(R.id.wifi, View.VISIBLE, R.id.ethernet, View.GONE);
        // The tests expect -70 dBm to give the second-level icon and -50 dBm the full one.
        assertEquals(R.drawable.pkg_status_wifi_signal_second_greater_icon, wifiIcon());
        rssi(-50);
        // An RSSI broadcast alone, with no connectivity change, must update the icon.
        mLauncher.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        assertEquals(R.drawable.pkg_status_wifi_signal_full_greater_icon, wifiIcon());

        network(ConnectivityManager.TYPE_ETHERNET);
        assertIcons(R.id.wifi, View.GONE, R.id.ethernet, View.VISIBLE);
        // A negative type means no active network, so both icons are gone.
        network(-1);
        assertIcons(R.id.wifi, View.GONE, R.id.ethernet, View.GONE);
    }

    @Test
    public void networkChangeWhileUnfocusedShowsOnFocusGain() {
        launch(false);
        network(ConnectivityManager.TYPE_ETHERNET);
        // Without focus, the Ethernet change is not applied yet.
        assertIcons(R.id.wifi, View.GONE, R.id.ethernet, View.GONE);
        mController.windowFocusChanged(true);
        idle();
        assertIcons(R.id.wifi, View.GONE, R.id.ethernet, View.VISIBLE);
    }

    @Test
    public void mountedDisksShowAndMediaBroadcastsUpdateThem() {
        VolumeInfo usb = StorageVolumes.add(false, true);
        VolumeInfo sd = StorageVolumes.add(true, false);
        launch(false);
        // At launch the icons already show the disks as added: the USB one visible and the SD card
        // not.
        assertIcons(R.id.sdcard, View.GONE, R.id.usb, View.VISIBLE);
        // Mount changes show after idling even though the window never had focus.
        StorageVolumes.setMounted(mLauncher, sd, true);
        idle();
        assertIcons(R.id.sdcard, View.VISIBLE, R.id.usb, View.VISIBLE);
        StorageVolumes.setMounted(mLauncher, usb, false);
        idle();
        assertIcons(R.id.sdcard, View.VISIBLE, R.id.usb, View.GONE);
    }

    @Test
    public void attachedStatusBarIsFoundByItsAccessibilityId() {
        launch(true);
        // The content view's first child's first child is taken as the status bar.
        View bar = ((ViewGroup) ((ViewGroup) mLauncher.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The bar is made important for accessibility before its id is looked up, and the node id
        // manager must return the very same instance.
        bar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        assertSame(bar, AccessibilityNodeIdManager.getInstance().findView(bar.getAccessibilityViewId()));
    }

    private void launch(boolean focused) {
        mController = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(focused);
        mLauncher = mController.get();
    }

    private void rssi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(mLauncher.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private void network(int type) {
        // A negative type sets no active network (null) instead of building a NetworkInfo.
        shadowOf(mLauncher.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        mLauncher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private int wifiIcon() {
        // Compares by the resource id the drawable was created from, so tests can use R.drawable
        // values.
        return shadowOf(((ImageView) mLauncher.findViewById(R.id.wifi)).getDrawable()).getCreatedFromResId();
    }

    private void assertIcons(int id1, int visibility1, int id2, int visibility2) {
        assertEquals(visibility1, mLauncher.findViewById(id1).getVisibility());
        assertEquals(visibility2, mLauncher.findViewById(id2).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
