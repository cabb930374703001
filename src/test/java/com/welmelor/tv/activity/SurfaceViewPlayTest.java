/*
 * Runs the video-play activity the way the platform would. The intent supplies the path and flags,
 * and the test fires the surface callbacks and buffering updates itself. It then checks the
 * buffering percentage, the pause and resume toggle, back being held while "no_cancel" is set, and
 * the result code. A ShadowMediaPlayer create listener captures each MediaPlayer the activity
 * builds. The buffering listener is read from the player's private field because only the activity
 * registers it.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SurfaceViewPlayTest extends HostTest {

    @Test
    public void buffersThenPlaysTogglesHoldsBackAndEndsWithResultOk() {
        // Started with no "video_path" extra, the activity finishes immediately.
        assertTrue(Robolectric.setupActivity(SurfaceViewPlay.class).isFinishing());

        MediaPlayer[] player = new MediaPlayer[1];
        // A one-element array lets the lambda hand the created player back to the test.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurfaceViewPlay.class)
                .putExtra("video_path", "/sdcard/ads/films.mp4").putExtra("no_cancel", true);
        SurfaceViewPlay play = Robolectric.buildActivity(SurfaceViewPlay.class, intent).setup().get();
        SurfaceView surface = play.findViewById(R.id.surfaceView);
        // The platform's part: the window makes the surface, the player reports what it buffered.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs whatever surfaceCreated posted to the main thread before the player's listener
        // field is read.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(player[0], "mOnBufferingUpdateListener");
        // Updates below 25 keep the player paused with the percentage showing; after an update of
        // 10 the text reads 40.
        buffering.onBufferingUpdate(player[0], 5);
        buffering.onBufferingUpdate(player[0], 10);
        assertEquals("40", ((TextView) play.findViewById(R.id.play_tv_percent)).getText().toString());
        assertFalse(player[0].isPlaying());
        // An update of 25 starts playback and hides the percent layout.
        buffering.onBufferingUpdate(player[0], 25);
        assertTrue(player[0].isPlaying());
        assertEquals(View.GONE, play.findViewById(R.id.play_percent_layout).getVisibility());

        // Clicking the surface pauses playback and shows the percent layout again.
        surface.performClick();
        assertFalse(player[0].isPlaying());
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_percent_layout).getVisibility());
        // Each key is sent as a down followed by an up. Afterwards the player is running again
        // and, because no_cancel is set, the back press has not finished the activity.
        for (int key : new int[] {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK}) {
            play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(player[0].isPlaying());
        assertFalse(play.isFinishing());

        // Advances the main looper's clock by 61 seconds so everything scheduled within that time
        // runs; by then the activity has finished with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
    }

    /**
     * Builds and sets up the activity with only a path, so "no_cancel" is absent.
     */
    private static SurfaceViewPlay start(String path) {
        return Robolectric.buildActivity(SurfaceViewPlay.class, new Intent(RuntimeEnvironment.getApplication(),
                SurfaceViewPlay.class).putExtra("video_path", path)).setup().get();
    }

    @Test
    public void aNewSurfaceReleasesTheOldPlayerAndPlaysAgain() {
        List<MediaPlayer> players = new ArrayList<>();
        // Players are collected in creation order, so index i is the player made for round i.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        SurfaceViewPlay play = start("/sdcard/ads/films.mp4");
        SurfaceHolder holder = shadowOf((SurfaceView) play.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Round 0 creates the surface once; round 1 destroys it first, then creates it again,
        // which must build a second player.
        for (int i = 0; i < 2; i++) {
            // Leaving and coming back destroys the surface and makes it again.
            if (i == 1) {
                play.surfaceDestroyed(holder);
            }
            play.surfaceCreated(holder);
            shadowOf(Looper.getMainLooper()).idle();
            MediaPlayer.OnBufferingUpdateListener buffering =
                    ReflectionHelpers.getField(players.get(i), "mOnBufferingUpdateListener");
            // Each round sends two updates of 25; the assertion only requires playback after both.
            buffering.onBufferingUpdate(players.get(i), 25);
            buffering.onBufferingUpdate(players.get(i), 25);
            assertTrue(players.get(i).isPlaying());
        }
        // END is the MediaPlayer state after release, so the first player was released when its
        // surface went away.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aVideoThatCannotBeOpenedClosesWithoutResultOk() {
        // The shadow throws FileNotFoundException when this path is set as the data source, making
        // the open fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/ads/gone.mp4"), new FileNotFoundException());
        SurfaceViewPlay play = start("/sdcard/ads/gone.mp4");
        play.surfaceCreated(shadowOf((SurfaceView) play.findViewById(R.id.surfaceView)).getFakeSurfaceHolder());
        // The activity finishes without setting OK; RESULT_CANCELED is an Activity's result when
        // none is set.
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(play).getResultCode());
    }
}
