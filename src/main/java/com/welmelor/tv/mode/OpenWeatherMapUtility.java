/*
 * Fetches current weather for a city and country from the OpenWeatherMap weather endpoint and
 * turns the JSON reply into an OpenWeatherMap object. A caller runs init, which builds the query,
 * gets the body through WebUtility and passes any non-null body to parseJson. getOpenWeatherMap
 * then returns the last result that parsed fully, or null before the first one. The query city and
 * country are kept on the instance so parseJson can copy them into the result.
 */
package com.welmelor.tv.mode;

import com.welmelor.tv.utils.WebUtility;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWeatherMapUtility {
	public final static String TAG = OpenWeatherMapUtility.class
			.getSimpleName();

	private OpenWeatherMap mOpenWeatherMap;

	private String mCity;
	private String mCountry;

	private void LOG(String msg) {
	}

	public void init(String city , String country) throws Exception {
		// A null city or country returns at once with no request, leaving the stored city, country
		// and result unchanged.
		if(city == null || country == null) {
			return;
		}
		
		mCity = city;
		mCountry = country;
		
		// City and country are URL-encoded separately and joined with a comma, so "New York" and
		// "US" become q=New+York,US.
		String sUrl = "http://api.openweathermap.org/data/2.5/weather?q="
				+ URLEncoder.encode(city) + "," + URLEncoder.encode(country)
				+ "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
		String result = WebUtility.getResponseStringGet(sUrl);

		LOG("result." + result);
		// A null reply skips parsing, so getOpenWeatherMap keeps returning the earlier result.
		if (result != null) {
			parseJson(result);
		}
	}

	public OpenWeatherMap getOpenWeatherMap() {
		return mOpenWeatherMap;
	}

	/**
	 * The getX calls throw JSONException when a key is missing or has the wrong type, while
	 * optString falls back to a default. That makes coord, sys, weather, main, dt and id required,
	 * and country, main, description, icon and name optional.
	 */
	private void parseJson(String strResult) throws Exception {
		try {

			OpenWeatherMap openWeatherMap = new OpenWeatherMap();
			openWeatherMap.setQueryCityName(mCity);
			openWeatherMap.setQueryCountry(mCountry);
			
			JSONObject jsonObj = new JSONObject(strResult);

			JSONObject tmpObj;

			// coord
			tmpObj = jsonObj.getJSONObject("coord");
			openWeatherMap.setCoordLon(tmpObj.getDouble("lon"));
			openWeatherMap.setCoordLat(tmpObj.getDouble("lat"));

			// sys
			tmpObj = jsonObj.getJSONObject("sys");
			openWeatherMap.setCountry(tmpObj.optString("country"));
			openWeatherMap.setSunrise(tmpObj.getLong("sunrise"));
			openWeatherMap.setSunset(tmpObj.getLong("sunset"));

			// weather
			JSONArray tmpObjs = jsonObj.getJSONArray("weather");
			int ilens = tmpObjs.length();
			ArrayList<OpenWeatherMap.Weather> weathers = new ArrayList<OpenWeatherMap.Weather>(ilens);
			for (int i = 0; i < ilens; i++) {
				tmpObj = tmpObjs.getJSONObject(i);
				// Weather is an inner class, so each entry is created through openWeatherMap.new
				// and bound to this result object.
				OpenWeatherMap.Weather weather = openWeatherMap.new Weather();
				weather.setWeatherId(tmpObj.getInt("id"));
				weather.setWeatherMain(tmpObj.optString("main"));
				weather.setWeatherDesc(tmpObj.optString("description"));
				weather.setWeatherIcon(tmpObj.optString("icon"));
				weathers.add(weather);
			}
			openWeatherMap.setWeathers(weathers);

			// main
			tmpObj = jsonObj.getJSONObject("main");
			openWeatherMap.setTemp(tmpObj.getDouble("temp"));
			openWeatherMap.setPressure(tmpObj.getInt("pressure"));
			openWeatherMap.setHumidity(tmpObj.getInt("humidity"));
			openWeatherMap.setTempMin(tmpObj.getDouble("temp_min"));
			openWeatherMap.setTempMax(tmpObj.getDouble("temp_max"));

			openWeatherMap.setDateTime(jsonObj.getLong("dt"));

			openWeatherMap.setCityId(jsonObj.getLong("id"));
			openWeatherMap.setCityName(jsonObj.optString("name"));

			LOG(openWeatherMap.toString());

			// Assigned only after every field has parsed, so a failure partway through never
			// replaces the previous result with a half-filled one.
			mOpenWeatherMap = openWeatherMap;

		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown after the trace is printed, so init's caller still sees the failure.
			throw e;
		}
	}

}
