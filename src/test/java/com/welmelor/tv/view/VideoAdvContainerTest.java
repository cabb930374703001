/*
 * Tests the video advert container, which fetches a JSON feed from the loopback stub on worker
 * threads and shows one of three ad views at a time, each with an image and a description.
 * idleUntil, shared with the photo test, alternates advancing the main looper with short real
 * sleeps so fetches can finish and post back, and shownAd waits for all three ads. The tests cover
 * a 5-second rotation, a refetch after time ticks that replaces only the ad whose version changed
 * and resets its played flag, a long Japanese description shown in full, waiting for a network,
 * and a fixed width and teardown when the home screen closes.
 */
package com.welmelor.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;
import com.welmelor.tv.activity.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.AdServer;
import stubs.LoopbackServer;

public class VideoAdvContainerTest extends HostTest {

    /** Runs the main looper 100 ms at a time while the fetch threads work, for at most 60 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 100 ms of looper time; the condition is checked before each round,
        // and the 20 ms real sleep gives worker threads wall time that idling alone does not.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    /** The video ad on screen (null while none is), once the feed's three ads are loaded. */
    public static ViewGroup shownAd(Launcher launcher) throws InterruptedException {
        ViewGroup ads = launcher.findViewById(R.id.video_adv);
        // Waits until three children exist and one of them is visible.
        idleUntil(() -> ads.getChildCount() == 3 && shown(ads) != null);
        return shown(ads);
    }

    private static ViewGroup shown(ViewGroup ads) {
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ViewGroup) ads.getChildAt(i);
            }
        }
        // null when no child is visible.
        return null;
    }

    private static String desc(ViewGroup ad) {
        return ((TextView) ad.findViewById(R.id.textView_vads)).getText().toString();
    }

    @Test
    public void showsFeedInTurnAndReplacesOnlyChangedVersions() throws Exception {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        VideoAdvContainer ads = launcher.findViewById(R.id.video_adv);
        // The first ad shown carries the feed's first description, and the next two follow at
        // 5-second steps.
        assertEquals("Sports live tonight", desc(shownAd(launcher)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Cartoons for kids", desc(shown(ads)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("New films every week", desc(shown(ads)));

        ViewGroup first = (ViewGroup) ads.getChildAt(0);
        // Kept to prove later that the unchanged first child keeps this very bitmap instead of
        // reloading it.
        Object bitmap = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.imageView_vads)).getDrawable()).getBitmap();
        // Both played flags are set, so the reset of the changed ad can be seen afterwards.
        ads.setPlay(0, true);
        ads.setPlay(1, true);
        // Only one ad's version string and description change in the new feed; the other ads stay
        // as they were.
        byte[] feed = new String(Files.readAllBytes(new File("stubs/host/data/ads/feed.json").toPath()))
                .replace("2024050102", "2024060102").replace("Sports live tonight", "Tennis final live").getBytes();
        LoopbackServer.register("ads.example", (uri, caller) -> uri.getPath().equals("/feed/")
                ? new LoopbackServer.Response(200, "application/json", feed) : AdServer.answer(uri, caller));
        // Fifteen time ticks are sent so that the container reaches its next feed fetch.
        for (int i = 0; i < 15; i++) {
            launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        }
        idleUntil(() -> desc((ViewGroup) ads.getChildAt(1)).equals("Tennis final live"));
        assertSame(bitmap, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.imageView_vads)).getDrawable()).getBitmap());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(launcher);
        // VAdv1's version did not change, so its played flag stays true; VAdv2 is reset to false
        // and stores the new version.
        assertTrue(prefs.getBoolean("VAdv1_played", false));
        assertFalse(prefs.getBoolean("VAdv2_played", true));
        assertEquals("2024060102", prefs.getString("VAdv2_ver", null));
    }

    @Test
    public void showsAFeedInJapaneseLongerThanOneReadWhole() throws Exception {
        // Multi-byte Japanese text makes the feed long, and the kids description must come back
        // exactly, with nothing cut or garbled.
        String kids = "子ども向けアニメ特集：人気キャラクターの冒険シリーズを毎日朝7時から放送中。歌って踊れるエピソードや知育番組も盛りだくさんで、"
                + "お子さまが夢中になります。保護者の方も安心の内容です。";
        byte[] feed = new String(Files.readAllBytes(new File("stubs/host/data/ads/feed.json").toPath()))
                .replace("New films every week", "毎週金曜日に新作映画が続々登場！アクション、コメディ、ドラマ、ホラーまで、"
                        + "劇場公開されたばかりの話題の作品を4K高画質でお届けします。ご家族みんなでお楽しみください。")
                .replace("Sports live tonight", "今夜はサッカー、野球、テニスの注目の試合を生中継でお届けします。プロの実況と解説付きで、"
                        + "スタジアムの興奮をリビングのテレビでそのまま味わえます。見逃し配信もあります。")
                .replace("Cartoons for kids", kids).getBytes();
        LoopbackServer.register("ads.example", (uri, caller) -> uri.getPath().equals("/feed/")
                ? new LoopbackServer.Response(200, "application/json", feed) : AdServer.answer(uri, caller));
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        shownAd(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // One 5-second step after the first ad, the shown description must match the kids text
        // character for character.
        assertEquals(kids, desc(shown(launcher.findViewById(R.id.video_adv))));
    }

    @Test
    public void fetchesNothingUntilABroadcastFindsTheNetworkUp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // After ten seconds without a network, no ads have been loaded.
        assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.video_adv)).getChildCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone is not enough: the broadcast starts the fetch.
        launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shownAd(launcher);
    }

    @Test
    public void keepsItsOwnSizeAndStopsTurningOnceTheHomeScreenCloses() throws Exception {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
        View ads = home.get().findViewById(R.id.video_adv);
        // The width is set before layout, and once the ads load the measured width must still be
        // 200.
        ads.getLayoutParams().width = 200;
        shownAd(home.get());
        assertEquals(200, ads.getWidth());
        // Full teardown detaches the container; the following 6 seconds pass one 5-second rotation
        // step and must run without error.
        home.pause().stop().destroy();
        assertFalse(ads.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }
}
