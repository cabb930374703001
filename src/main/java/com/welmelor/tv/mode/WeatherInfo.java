/*
 * Pairs a country short code with a city name as a plain value holder; the no-argument constructor
 * leaves both null, and toString joins them for logging.
 */
package com.welmelor.tv.mode;

public class WeatherInfo {
    private String countryShortName;
    private String city;

    public WeatherInfo() {

    }

    public WeatherInfo(String countryShortName, String city) {
        this.countryShortName = countryShortName;
        this.city = city;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public String getCity() {
        return city;
    }

    public String toString() {
        return " " +
                "countryShortName." + countryShortName +
                " city." + city;
    }
}
