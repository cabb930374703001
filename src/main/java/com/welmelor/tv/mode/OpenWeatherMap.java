/*
 * Holds one parsed current-weather answer next to the city and country it was asked for. Fields
 * are set one by one through setters. Coordinates, country, pressure, humidity, date and city id
 * have no getters here. Each condition in weathers is an inner Weather, which can only be created
 * through an OpenWeatherMap instance, and its id chooses a local drawable in getLocalWeatherIcon.
 */
package com.welmelor.tv.mode;

import com.welmelor.tv.R;

import java.util.ArrayList;

/**
 * One current-weather answer of OpenWeatherMap for the queried city and country. Temperatures are
 * in Kelvin, sunrise and sunset in seconds since the epoch.
 */
public class OpenWeatherMap {

	/**
	 * The queried city and country are kept apart from cityName and country, which are set on
	 * their own from the answer.
	 */
	private String queryCityName;
	private String queryCountry;
	private double coordLon;
	private double coordLat;
	private String country;
	/**
	 * Sunrise and sunset are in seconds, so multiply by 1000 before comparing them with
	 * System.currentTimeMillis(): 1,000,000 s is 1,000,000,000 ms.
	 */
	private long sunrise;
	private long sunset;
	/**
	 * Can hold several conditions. The setter stores the list it is given, not a copy.
	 */
	private ArrayList<Weather> weathers;
	/**
	 * Kelvin, like tempMin and tempMax: Utility.temperatureK2C turns 293.15 into 20.0.
	 */
	private double temp;
	private int pressure;
	private int humidity;
	private double tempMin;
	private double tempMax;
	private long dateTime;
	private long cityId;
	private String cityName;

	public String getQueryCityName() {
		return queryCityName;
	}

	public void setQueryCityName(String queryCityName) {
		this.queryCityName = queryCityName;
	}

	public String getQueryCountry() {
		return queryCountry;
	}

	public void setQueryCountry(String queryCountry) {
		this.queryCountry = queryCountry;
	}

	public void setCoordLon(double coordLon) {
		this.coordLon = coordLon;
	}

	public void setCoordLat(double coordLat) {
		this.coordLat = coordLat;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public long getSunrise() {
		return sunrise;
	}

	public void setSunrise(long sunrise) {
		this.sunrise = sunrise;
	}

	public long getSunset() {
		return sunset;
	}

	public void setSunset(long sunset) {
		this.sunset = sunset;
	}

	public ArrayList<Weather> getWeathers() {
		return weathers;
	}

	public void setWeathers(ArrayList<Weather> weathers) {
		this.weathers = weathers;
	}

	public double getTemp() {
		return temp;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public double getTempMin() {
		return tempMin;
	}

	public void setTempMin(double tempMin) {
		this.tempMin = tempMin;
	}

	public double getTempMax() {
		return tempMax;
	}

	public void setTempMax(double tempMax) {
		this.tempMax = tempMax;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/** One weather condition; a new one (id 0) is the empty placeholder weather. */
	public class Weather {
		/**
		 * weatherId is the only field getLocalWeatherIcon reads. The other three fields are set
		 * but never read in this class.
		 */
		private int weatherId;
		private String weatherMain;
		private String weatherDesc;
		private String weatherIcon;

		public void setWeatherId(int weatherId) {
			this.weatherId = weatherId;
		}

		public String getWeatherMain() {
			return weatherMain;
		}

		public void setWeatherMain(String weatherMain) {
			this.weatherMain = weatherMain;
		}

		public void setWeatherDesc(String weatherDesc) {
			this.weatherDesc = weatherDesc;
		}

		public void setWeatherIcon(String weatherIcon) {
			this.weatherIcon = weatherIcon;
		}

		/**
		 * The icon of the weather id's group: 2xx thunder, 3xx drizzle and 5xx rain, 6xx snow, 7xx
		 * mist, 800 clear (day or night), 80x clouds; any other id, as the placeholder's 0, gets the
		 * empty icon.
		 */
		public int getLocalWeatherIcon(boolean night) {
			// Integer division keeps the hundreds digit. 501 / 100 is 5, which gets the rain icon.
			// 804 / 100 is 8, and since 804 is not 800 it gets clouds.
			switch (weatherId / 100) {
			case 2:
				return R.drawable.weather_thunder;
			case 3:
			case 5:
				return R.drawable.weather_rain;
			case 6:
				return R.drawable.weather_snow;
			case 7:
				return R.drawable.weather_mist;
			case 8:
				// The night flag matters only for exactly 800; every other 8xx id gets clouds
				// whatever its value.
				if (weatherId == 800)
					return night ? R.drawable.weather_clear_night : R.drawable.weather_clear;
				return R.drawable.weather_clouds;
			default:
				return R.drawable.weather_none;
			}
		}
	}
}
