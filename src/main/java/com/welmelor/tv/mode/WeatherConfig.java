/*
 * Stores the weather and time-zone settings in the app's default shared preferences, one key per
 * setting, behind a single lazily created instance. Each getter reads the stored value afresh and
 * falls back to a fixed default when the key has never been written. Each setter writes one key
 * through apply. The instance keeps the Context from the first getConfig call, and later calls
 * return it unchanged.
 */
package com.welmelor.tv.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WeatherConfig {
    public static final String TAG = WeatherConfig.class.getSimpleName();

    private static WeatherConfig mConfig;

    public static WeatherConfig getConfig(Context context) {
        if (null == mConfig) {
            mConfig = new WeatherConfig(context);
        }
        return mConfig;
    }

    private WeatherConfig(Context context) {
        mContext = context;
    }

    private Context mContext;

    public String getWeatherCountry() {
        // Falls back to US when no country has been saved, matching the New York city default
        // below.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("country", "US");
    }

    public void setWeatherCountry(String weatherCountry) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("country", weatherCountry);
        // apply updates the in-memory preferences at once, so the next getter call sees the new
        // value. It writes to disk in the background and does not report failure.
        edit.apply();
    }

    public String getWeatherCity() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("city", "New York");
    }

    public void setWeatherCity(String city) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("city", city);
        edit.apply();
    }

    public boolean getWeatherChanged() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("weather_changed", false);
    }

    public void setWeatherChanged(boolean changed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("weather_changed", changed);
        edit.apply();
    }

    public boolean getWeatherAuto() {
        // Defaults to true, unlike the weather_changed and time_zone_auto flags, which default to
        // false.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("weather_auto", true);
    }

    public void setWeatherAuto(boolean auto) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("weather_auto", auto);
        edit.apply();
    }

    public boolean getTimezoneAuto() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("time_zone_auto", false);
    }

    public void setTimezoneAuto(boolean auto) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("time_zone_auto", auto);
        edit.apply();
    }
}
