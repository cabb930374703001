/*
 * Holds one country entry of the weather city list: its short code, its full name, the asset file
 * its cities come from, and the city list. The city list starts null and is filled through
 * setCities once that file has been read. toString joins all four fields for log output.
 */
package com.welmelor.tv.mode;

import java.util.ArrayList;

public class WeatherCityConfigInfo {
    private String countryShortName;
    private String countryFullName;
    private String fileName;
    private ArrayList<String> cities;

    public WeatherCityConfigInfo() {

    }

    public WeatherCityConfigInfo(String countryShortName, String countryFullName, String fileName,
                                 ArrayList<String> cities) {
        this.countryShortName = countryShortName;
        this.countryFullName = countryFullName;
        this.fileName = fileName;
        this.cities = cities;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public String getCountryFullName() {
        return countryFullName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the held list itself, so changes the caller makes show here as well; null until
     * cities are set.
     */
    public ArrayList<String> getCities() {
        return cities;
    }

    public void setCities(ArrayList<String> cities) {
        this.cities = cities;
    }

    public String toString() {
        return " " +
                "countryShortName." + countryShortName +
                " countryFullName." + countryFullName +
                " fileName." + fileName +
                " cities." + cities;
    }
}
