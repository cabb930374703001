/*
 * Checks that a tap on the launcher's shown video ad starts SurfaceViewPlay for a result with the
 * ad's file path. Only a RESULT_OK reply marks that ad (VAdv2_played) as played, and the other ad
 * stays unplayed.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.view.VideoAdvContainerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LauncherAdsTest extends HostTest {

    @Test
    public void tapOnVideoAdPlaysItAndMarksItPlayedWhenDone() throws Exception {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        ViewGroup ad = VideoAdvContainerTest.shownAd(launcher);
        int[] at = new int[2];
        // The tap lands 50 px inside the ad's top-left corner in window coordinates, as a down and
        // an up at the same time.
        ad.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 50, at[1] + 50, 0));
        }

        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SurfaceViewPlay.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/sdcard/ads/sports.mp4", started.intent.getStringExtra("video_path"));
        assertEquals(65282, started.requestCode);
        // Exactly one activity is started per tap.
        assertEquals(null, shadowOf(launcher).getNextStartedActivityForResult());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_CANCELED, started.intent);
        // The default passed is the opposite of the expected value, so an absent key also fails.
        // After a cancel, a false value must be stored.
        assertFalse(prefs.getBoolean("VAdv2_played", true));
        shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
        assertTrue(prefs.getBoolean("VAdv2_played", false));
        // VAdv1_played is likewise stored as false, untouched by playing the other ad.
        assertFalse(prefs.getBoolean("VAdv1_played", true));
    }
}
