/*
 * Makes two sequential GET calls through WebUtility. The first fetches the device's public IPv4
 * address, and the second looks up that address's location as JSON. The parsed location is kept in
 * a static field that getAutoWeatherInfo returns.
 */
package com.welmelor.tv.mode;

import android.text.TextUtils;

import com.welmelor.tv.utils.WebUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoWeatherInfoUtility {

	public static final String TAG = AutoWeatherInfoUtility.class.getSimpleName();

	private static void LOG(String strLog) {
	}

	/**
	 * Null until a parse succeeds; a failed init keeps the previous value.
	 */
	private static AutoWeatherInfo mAutoWeatherInfo = null;

	public static AutoWeatherInfo getAutoWeatherInfo() {
		return mAutoWeatherInfo;
	}

	public static void init() throws Exception {
		final String url = "http://ipv4bot.whatismyipaddress.com/";
		String result = WebUtility.getResponseStringGet(url);

		LOG("IP4 result." + result);
		// A null or empty address stops before the location request.
		if (result == null || TextUtils.isEmpty(result)) {
			return;
		}
		// trim drops surrounding whitespace, such as a trailing newline, before the address goes
		// into the query.
		final String locationUrl = "http://api.ipinfodb.com/v3/ip-city/?key=YOUR_IPINFODB_API_KEY&ip=" + result.trim() + "&format=json";
		result = WebUtility.getResponseStringGet(locationUrl);

		LOG("IP4 result." + result);

		if (result != null) {
			parseJson(result);
		}
	}

	/**
	 * optString yields "" for missing keys, so partial responses still produce an object; only
	 * malformed JSON is rethrown.
	 */
	private static void parseJson(String strResult) throws Exception {
		try {
			final AutoWeatherInfo autoWeatherInfo = new AutoWeatherInfo();
			JSONObject jsonObj = new JSONObject(strResult);

			autoWeatherInfo.setIp(jsonObj.optString("ipAddress"));
			autoWeatherInfo.setCountryCode(jsonObj.optString("countryCode"));
			autoWeatherInfo.setCountryName(jsonObj.optString("countryName"));
			autoWeatherInfo.setRegionName(jsonObj.optString("regionName"));
			autoWeatherInfo.setCity(jsonObj.optString("cityName"));
			autoWeatherInfo.setTimeZone(jsonObj.optString("timeZone"));

			LOG(autoWeatherInfo.toString());
			mAutoWeatherInfo = autoWeatherInfo;
		} catch (JSONException jsonex) {
			jsonex.printStackTrace();
			throw jsonex;
		}
	}

}
