/*
 * Tests the home screen's weather panel, which reads its place from the shared WeatherConfig and
 * gets weather from a loopback stub. place() writes a manual or automatic location and marks it
 * changed, and texts() reads the six text views in the order of TEXTS. The tests cover showing the
 * city before the network is up and then weather in Celsius or Fahrenheit by country, an automatic
 * place found by IP that also sets the default time zone, and a refresh every 75 time ticks that
 * waits for the network when it is down. The default TimeZone is saved and restored around each
 * test because the automatic test changes it.
 */
package com.welmelor.tv.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;
import com.welmelor.tv.activity.Launcher;
import com.welmelor.tv.mode.WeatherConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.LoopbackServer;

public class WeatherContainerTest extends HostTest {
    /**
     * texts() returns these in order: current, low, middle, high, description and city.
     */
    private static final int[] TEXTS = {R.id.weather_current, R.id.weather_low, R.id.weather_mid, R.id.weather_high,
            R.id.weather_text, R.id.weather_city};

    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * The same config object the launcher reads, so place() changes what the panel shows.
     */
    private final WeatherConfig mConfig = WeatherConfig.getConfig(mApp);
    private TimeZone mZone;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void placeSetShowsCityThenWeatherInCelsiusOrFahrenheit() throws Exception {
        place(false, "GB", "London");
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = manager.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(manager);
        // The test starts with no network, so only the city can be shown.
        net.setActiveNetworkInfo(null);
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("", "", "", "", "", "London"), texts(launcher));
        // The icon view carries its drawable id as its tag, so icons are compared by tag.
        assertEquals(R.drawable.weather_none, launcher.findViewById(R.id.weather_icon).getTag());

        net.setActiveNetworkInfo(up);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts(launcher).get(0).length() > 0);
        // The middle view holds "~" between the low and high values.
        assertEquals(Arrays.asList("15℃", "14℃", "~", "17℃", "Clouds", "London"), texts(launcher));
        assertEquals(R.drawable.weather_clouds, launcher.findViewById(R.id.weather_icon).getTag());

        // back on the home screen after a US place was saved
        place(false, "US", "New York");
        // Regaining focus makes the panel reread the changed place and fetch again; a US place
        // gives Fahrenheit.
        launcher.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        waitFor(() -> texts(launcher).get(0).endsWith("℉"));
        assertEquals(Arrays.asList("69℉", "65℉", "~", "74℉", "Rain", "New York"), texts(launcher));
    }

    @Test
    public void autoWeatherFindsPlaceByIpAndSetsTimeZone() throws Exception {
        place(true, "US", "New York");
        // The changed flag is cleared, and automatic time zone is switched on after place() turned
        // it off.
        mConfig.setWeatherChanged(false);
        mConfig.setTimezoneAuto(true);
        // The test starts from UTC, so the switch to the place's own zone can be observed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        waitFor(() -> texts(launcher).get(5).length() > 0 && TimeZone.getDefault().getID().equals("Asia/Tokyo"));
        assertEquals(Arrays.asList("23℃", "21℃", "~", "26℃", "Clear", "Tokyo"), texts(launcher));
        assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
    }

    @Test
    public void unchangedPlaceKeepsItsWeatherAndRefreshesEvery75Ticks() throws Exception {
        place(false, "GB", "London");
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = manager.getActiveNetworkInfo();
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        waitFor(() -> texts(launcher).get(0).length() > 0);
        // Twenty seconds let the first fetch settle before the stub's answer changes.
        idle(20);
        answerWeather("Rain");
        // 75 ticks reach the next refresh.
        ticks(75);
        waitFor(() -> texts(launcher).get(4).equals("Rain"));
        assertEquals(Arrays.asList("10℃", "10℃", "~", "10℃", "Rain", "London"), texts(launcher));

        // the next refresh is due while the network is down: the shown weather stays until it is back
        answerWeather("Snow");
        shadowOf(manager).setActiveNetworkInfo(null);
        ticks(75);
        // Twenty-five seconds with no network, and the shown weather must not change.
        idle(25);
        assertEquals(Arrays.asList("10℃", "10℃", "~", "10℃", "Rain", "London"), texts(launcher));
        shadowOf(manager).setActiveNetworkInfo(up);
        // The connectivity broadcast starts the refresh that was held back.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts(launcher).get(4).equals("Snow"));
        assertEquals("Snow", texts(launcher).get(4));
    }

    /** From now on every weather request gets main and 10℃ for London. */
    private static void answerWeather(String main) {
        // Temperatures are in kelvin: 283.2 − 273.15 = 10.05, shown as 10℃ for current, low and
        // high.
        byte[] body = ("{\"coord\":{\"lon\":-0.13,\"lat\":51.51},\"weather\":[{\"id\":500,\"main\":\"" + main + "\"}],"
                + "\"main\":{\"temp\":283.2,\"pressure\":1012,\"humidity\":80,\"temp_min\":283.2,\"temp_max\":283.2},"
                + "\"dt\":0,\"sys\":{\"sunrise\":0,\"sunset\":0},\"id\":2643743,\"name\":\"London\"}").getBytes();
        // Registering replaces the handler for that host, so every later request gets this body.
        LoopbackServer.register("api.openweathermap.org",
                (uri, caller) -> new LoopbackServer.Response(200, "application/json", body));
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        }
    }

    private void place(boolean auto, String country, String city) {
        mConfig.setWeatherAuto(auto);
        mConfig.setTimezoneAuto(false);
        mConfig.setWeatherCountry(country);
        mConfig.setWeatherCity(city);
        mConfig.setWeatherChanged(true);
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (int id : TEXTS) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper for the given seconds, giving worker threads time in between. */
    private static void idle(int seconds) throws InterruptedException {
        // Each second of looper time is followed by 100 ms of real sleep, so worker threads can
        // post their results.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
    }

    /** Runs the main looper (worker threads post to it) until done, for at most about 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 1 s of looper time plus 100 ms of sleep; unlike idleUntil it does
        // not assert, so callers check the outcome themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
    }
}
