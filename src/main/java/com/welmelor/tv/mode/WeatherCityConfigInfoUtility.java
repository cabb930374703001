/*
 * Builds, once per process, a list of countries sorted by name, each with its own sorted city
 * names, from text assets. The first getInstance call runs the loading in the constructor. The
 * index asset gives one code|name line per country, and each country's cities come from a separate
 * asset named after its code. Later calls return the same instance and ignore the Context passed
 * in. getWeatherCityConfigInfos hands out the result, which is null if the index asset can't be
 * read or has no valid entries.
 */
package com.welmelor.tv.mode;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WeatherCityConfigInfoUtility {
    public static final String TAG = WeatherCityConfigInfoUtility.class.getSimpleName();

    /**
     * Has an empty body, so every trace message built in this class is discarded.
     */
    private static void LOG(String str) {
    }

    private static WeatherCityConfigInfoUtility mUtility;

    private ArrayList<WeatherCityConfigInfo> mWeatherCityConfigInfos;

    private WeatherCityConfigInfoUtility(Context context) {
        createWeatherCityConfigInfo(context);
    }

    /**
     * The outer test skips locking once the instance exists; the inner test stops a thread that
     * waited on the lock from loading a second time.
     */
    public static WeatherCityConfigInfoUtility getInstance(Context context) {
        if (null == mUtility) {
            synchronized (WeatherCityConfigInfoUtility.class) {
                if (null == mUtility) {
                    mUtility = new WeatherCityConfigInfoUtility(context);
                }
            }
        }

        return mUtility;
    }

    private void createWeatherCityConfigInfo(Context context) {
        // Keyed by the hash of the country code, so a repeated code replaces the earlier entry and
        // the last line for that code wins.
        SparseArray<WeatherCityConfigInfo> weatherCityConfigInfos = new SparseArray<WeatherCityConfigInfo>();

        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open("weather_city_config.txt");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            int loop = 0;
            while (null != (line = br.readLine())) {
                ++loop;
                String trimLine = line.trim();
                LOG(loop + "." + line + "[" + trimLine + "]");
                // A line is skipped when it is blank after trimming or holds a '#' anywhere, not
                // only at its start.
                if (!TextUtils.isEmpty(trimLine) && isValidLine(trimLine)) {
                    String[] extractWeatherCityConfigInfo = extractWeatherCityConfigInfo(trimLine);
                    if (null != extractWeatherCityConfigInfo) {
                        String two_letter = extractWeatherCityConfigInfo[0].trim();
                        String country = extractWeatherCityConfigInfo[1].trim();
                        // The city asset name is the code plus .txt: the line 'US|United States'
                        // gives code US, name United States and file US.txt.
                        String fileName = two_letter.trim() + ".txt";
                        LOG("add.two_letter." + two_letter + " country." + country + " fileName." + fileName);
                        weatherCityConfigInfos.put(two_letter.hashCode(), new WeatherCityConfigInfo(two_letter, country, fileName, null));
                    }
                }
            }
            br.close();
            isr.close();
            is.close();

            // Each country's city asset is read in its own try block, so a missing or unreadable
            // file leaves only that country's cities null. The walk order does not matter because
            // the list is sorted afterwards.
            for (int i = weatherCityConfigInfos.size() - 1; i >= 0; --i) {
                WeatherCityConfigInfo weatherCityConfigInfo = weatherCityConfigInfos.valueAt(i);
                try {
                    is = assetManager.open(weatherCityConfigInfo.getFileName());
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    loop = 0;
                    SparseArray<String> cities = null;
                    while (null != (line = br.readLine())) {
                        ++loop;
                        String trimLine = line.trim();
                        LOG(i + "." + loop + "." + line + "[" + trimLine + "]");
                        if (!TextUtils.isEmpty(trimLine) && isValidLine(trimLine)) {
                            if (null == cities) {
                                cities = new SparseArray<String>();
                            }
                            LOG("add." + trimLine);
                            // Keying by the line's hash collapses repeated city lines into one
                            // entry.
                            cities.put(trimLine.hashCode(), trimLine);
                        }
                    }
                    br.close();
                    isr.close();
                    is.close();

                    // A city file with no valid lines leaves cities null, so setCities is not
                    // called and the entry keeps its null list.
                    if (null != cities) {
                        weatherCityConfigInfo.setCities(sortCities(cities));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mWeatherCityConfigInfos = sortWeatherCityConfigInfos(weatherCityConfigInfos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isValidLine(String line) {
        return -1 == line.indexOf("#");
    }

    /**
     * Returns the split only when it has exactly two parts. String.split drops trailing empty
     * strings, so 'US|' gives one part and is rejected, 'A|B|C' gives three and is rejected, and
     * '|B' keeps its empty first part and passes.
     */
    private String[] extractWeatherCityConfigInfo(String line) {
        String[] strings = line.split("\\|");
        if (null != strings && 2 == strings.length) {
            return strings;
        }
        return null;
    }

    public ArrayList<WeatherCityConfigInfo> getWeatherCityConfigInfos() {
        return mWeatherCityConfigInfos;
    }

    /**
     * Copies the values out of the sparse array and orders them with String.compareTo, which is
     * case-sensitive, so 'Zurich' sorts before 'amsterdam'. Returns null for a null or empty
     * input.
     */
    private ArrayList<String> sortCities(SparseArray<String> cities) {
        ArrayList<String> arrCities = null;
        int ilen = null == cities ? 0 : cities.size();
        if (null != cities && ilen > 0) {
            arrCities = new ArrayList<String>(ilen);
            for (int i = 0; i < ilen; ++i) {
                arrCities.add(cities.valueAt(i));
            }

            Collections.sort(arrCities, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
        }
        return arrCities;
    }

    /**
     * Works like sortCities but orders entries by full country name rather than by code; returns
     * null when there are no countries.
     */
    private ArrayList<WeatherCityConfigInfo> sortWeatherCityConfigInfos(SparseArray<WeatherCityConfigInfo> weatherCityConfigInfos) {
        ArrayList<WeatherCityConfigInfo> arrWeatherCityConfigInfos = null;
        int ilen = null == weatherCityConfigInfos ? 0 : weatherCityConfigInfos.size();
        if (null != weatherCityConfigInfos && ilen > 0) {
            LOG("weatherCityConfigInfos.len." + ilen);
            arrWeatherCityConfigInfos = new ArrayList<WeatherCityConfigInfo>(ilen);
            for (int i = 0; i < ilen; ++i) {
                LOG("weatherCityConfigInfo." + weatherCityConfigInfos.valueAt(i));
                arrWeatherCityConfigInfos.add(weatherCityConfigInfos.valueAt(i));
            }

            Collections.sort(arrWeatherCityConfigInfos, new Comparator<WeatherCityConfigInfo>() {
                @Override
                public int compare(WeatherCityConfigInfo lhs, WeatherCityConfigInfo rhs) {
                    String lhsCountry = lhs.getCountryFullName();
                    String rhsCountry = rhs.getCountryFullName();
                    return lhsCountry.compareTo(rhsCountry);
                }
            });
        }
        return arrWeatherCityConfigInfos;
    }
}
