/*
 * Checks the home screen's photo advert container, which loads its adverts over HTTP from a
 * loopback stub server and shows one child image at a time. shown() finds the visible child, and
 * idleUntil, borrowed from VideoAdvContainerTest, lets fetch threads run while the main looper
 * advances. The tests cover a 5-second rotation through four ads, a whole round dropped when one
 * image fails to decode, hiding the ad on screen when window focus returns, and a feed holding a
 * single ad.
 */
package com.welmelor.tv.view;

import static com.welmelor.tv.view.VideoAdvContainerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;
import com.welmelor.tv.activity.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.AdServer;
import stubs.LoopbackServer;

/** Real image decoding (NATIVE), so data that is no image decodes to null as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAdvContainerTest extends HostTest {

    /**
     * Index of the first visible child, or -1 while none is visible, as before the ads load.
     */
    private static int shown(ViewGroup ads) {
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void showsTheFourPhotoAdsInTurn() throws Exception {
        ViewGroup ads = Robolectric.setupActivity(Launcher.class).findViewById(R.id.photo_adv);
        // The rotation may already have moved on by the time the condition holds, so the starting
        // index is read rather than assumed.
        idleUntil(() -> ads.getChildCount() == 4 && shown(ads) != -1);
        int first = shown(ads);
        for (int i = 1; i <= 4; i++) {
            assertNotNull(((ImageView) ads.getChildAt(shown(ads))).getDrawable());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Each 5-second step advances by one modulo four; starting at 2, the indices go 3, 0,
            // 1, 2.
            assertEquals((first + i) % 4, shown(ads));
        }
    }

    @Test
    public void anImageThatIsNoImageDropsTheRound() throws Exception {
        // Adv3 points at the JSON answer itself: it loads, but decodes to no bitmap.
        String php = "http://203.0.113.10/adv60/advertisement.php";
        // The stored answer is rewritten so that Adv3 points at the feed URL itself; every other
        // URL is still answered by AdServer.
        byte[] json = new String(Files.readAllBytes(new File("stubs/host/data/ads/advertisement.json").toPath()))
                .replace("http://203.0.113.10/adv60/images/pads3.png", php).getBytes();
        AtomicInteger asked = new AtomicInteger();
        LoopbackServer.register("203.0.113.10", (uri, caller) -> {
            if (!uri.toString().equals(php)) {
                return AdServer.answer(uri, caller);
            }
            asked.incrementAndGet();
            return new LoopbackServer.Response(200, "application/json", json);
        });
        ViewGroup ads = Robolectric.setupActivity(Launcher.class).findViewById(R.id.photo_adv);
        // asked counts requests to that URL: once for the feed and once when Adv3 is fetched as an
        // image, so 2 means both happened.
        idleUntil(() -> asked.get() == 2);
        // Two 11-second steps with a real pause between give the decoding worker time to finish;
        // after that the container holds no children at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void regainingFocusHidesTheAdOnScreen() throws Exception {
        ViewGroup ads = Robolectric.setupActivity(Launcher.class).findViewById(R.id.photo_adv);
        // Waiting for index 2 or later ensures that the ad on screen is not the one shown after
        // the focus change.
        idleUntil(() -> ads.getChildCount() == 4 && shown(ads) >= 2);
        View ad = ads.getChildAt(shown(ads));
        ads.dispatchWindowFocusChanged(false);
        ads.dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After focus is lost and regained and 5 seconds pass, index 1 is shown and the ad that
        // was on screen is hidden.
        assertEquals(1, shown(ads));
        assertEquals(View.INVISIBLE, ad.getVisibility());
    }

    @Test
    public void aSingleAdIsShown() throws Exception {
        // A feed with only Adv1; paths other than .php still go to AdServer, so the image itself
        // loads.
        byte[] one = "{\"phot_Advertisment\":{\"Adv1\":\"http://203.0.113.10/adv60/images/pads1.png\",\"UrlAd1\":\"http://ads.example/offers/1\"}}"
                .getBytes();
        LoopbackServer.register("203.0.113.10", (uri, caller) -> uri.getPath().endsWith(".php")
                ? new LoopbackServer.Response(200, "application/json", one) : AdServer.answer(uri, caller));
        ViewGroup ads = Robolectric.setupActivity(Launcher.class).findViewById(R.id.photo_adv);
        // A single ad must become visible at index 0.
        idleUntil(() -> shown(ads) == 0);
    }
}
