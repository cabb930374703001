/*
 * Tests the weather place screen. They cover the auto switch, which shows or hides the manual
 * panel and updates the config flags, and filtering the country list by typed text. They also
 * check the error shown on confirm with an unfinished field, that picking a country loads its
 * cities, and that confirm saves the country code and city and finishes. Lists load off the test
 * thread and post to the main looper, so the tests poll with waitFor before reading them.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.R;
import com.welmelor.tv.mode.WeatherCityConfigInfo;
import com.welmelor.tv.mode.WeatherConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class CountriesAndCitesActivityTest extends HostTest {
    /**
     * Tests set the starting place through this config and read the saved result back from it
     * after the activity acts.
     */
    private final WeatherConfig mConfig = WeatherConfig.getConfig(RuntimeEnvironment.getApplication());

    /**
     * Every test starts from US, New York and an unset changed flag, so each changed check
     * reflects only that test's actions.
     */
    @Before
    public void setUp() {
        mConfig.setWeatherCountry("US");
        mConfig.setWeatherCity("New York");
        mConfig.setWeatherChanged(false);
    }

    @Test
    public void switchFilterPickAndConfirm() throws Exception {
        mConfig.setWeatherAuto(true);
        CountriesAndCitesActivity activity = Robolectric.setupActivity(CountriesAndCitesActivity.class);
        View panel = activity.findViewById(R.id.root);
        View onOff = activity.findViewById(R.id.tv_settings_onoff);
        // With auto on, the manual panel is hidden. Each click flips auto, toggles the panel and
        // sets the changed flag.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        onOff.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(mConfig.getWeatherAuto());
        assertTrue(mConfig.getWeatherChanged());
        // The flag is cleared between clicks so the next check proves the second click sets it
        // again.
        mConfig.setWeatherChanged(false);
        onOff.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(mConfig.getWeatherAuto());
        assertTrue(mConfig.getWeatherChanged());
        mConfig.setWeatherChanged(false);

        ListView countries = activity.findViewById(R.id.query_lvresult);
        ListView cities = activity.findViewById(R.id.get_lvresult);
        EditText country = activity.findViewById(R.id.query_edittext);
        EditText city = activity.findViewById(R.id.get_edittext);
        TextView error = activity.findViewById(R.id.error);
        // The country list is filled asynchronously, so typing before the adapter exists would
        // filter nothing.
        waitFor(() -> countries.getAdapter() != null);
        country.setText("king");
        waitFor(() -> "United Kingdom".equals(countryName(countries, 0)));
        assertEquals(1, countries.getAdapter().getCount());
        // The country field still holds "king", which is not a full country name, so confirm shows
        // the country error.
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.countries_and_cities_country_error), error.getText().toString());

        // Picking row 0 fills the field with the full name and loads that country's 4 cities.
        countries.performItemClick(null, 0, 0);
        assertEquals("United Kingdom", country.getText().toString());
        assertEquals(4, cities.getAdapter().getCount());
        city.setText("");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(activity.getString(R.string.countries_and_cities_city_error), error.getText().toString());

        // City row 2 is London. Confirm stores the country as the code "GB", not the full name.
        cities.performItemClick(null, 2, 2);
        assertEquals("London", city.getText().toString());
        activity.findViewById(R.id.confirm).performClick();
        assertEquals("GB", mConfig.getWeatherCountry());
        assertEquals("London", mConfig.getWeatherCity());
        assertTrue(mConfig.getWeatherChanged());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmingTheStoredPlaceClosesWithoutChange() throws Exception {
        mConfig.setWeatherAuto(false);
        CountriesAndCitesActivity activity = Robolectric.setupActivity(CountriesAndCitesActivity.class);
        ListView countries = activity.findViewById(R.id.query_lvresult);
        // With auto off, the list opens filtered to the stored country alone. Confirming that same
        // place finishes without setting changed.
        waitFor(() -> "United States".equals(countryName(countries, 0)) && countries.getAdapter().getCount() == 1);
        activity.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(mConfig.getWeatherChanged());
    }

    @Test
    public void backClosesWithoutSaving() {
        mConfig.setWeatherAuto(false);
        CountriesAndCitesActivity activity = Robolectric.setupActivity(CountriesAndCitesActivity.class);
        ((EditText) activity.findViewById(R.id.get_edittext)).setText("Chicago");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The typed city was never confirmed, so the stored city is still New York.
        assertEquals("New York", mConfig.getWeatherCity());
        assertFalse(mConfig.getWeatherChanged());
    }

    private static String countryName(ListView list, int position) {
        // Returns null while the list is shorter than position, so waitFor can poll before loading
        // ends without throwing.
        return list.getAdapter().getCount() > position
                ? ((WeatherCityConfigInfo) list.getAdapter().getItem(position)).getCountryFullName() : null;
    }

    /** Runs the main looper (the list loader and filters post to it) until done, for at most about 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock 500 ms and sleeps 100 ms of real time so background
        // threads can post. At the limit it returns quietly, and the next assertion then fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }
}
