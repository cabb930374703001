/*
 * Static helpers for starting other apps without crashing on a missing target, and for converting
 * Kelvin temperatures to Celsius or Fahrenheit.
 */
package com.welmelor.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Utility {
	public static final String TAG = Utility.class.getSimpleName();

	/**
	 * The package's launch intent, or a MAIN intent for that package when it has none (not
	 * installed), which then starts nothing.
	 */
	public static Intent getIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			// setPackage keeps the fallback aimed at that package, so it cannot resolve to another
			// app's activity.
			intent = new Intent(Intent.ACTION_MAIN).setPackage(packageName);
		}
		return intent;
	}

	/**
	 * Starts the intent when an activity resolves it; a missing target starts nothing.
	 */
	public static boolean startActivitySafe(Context context, Intent intent) {
		if (intent == null || intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
			Log.w(TAG, "No activity for " + intent);
			return false;
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "startActivity failed. " + intent, e);
			return false;
		}
	}

	public static double temperatureK2C(double kelvin) {
		return kelvin - 273.15;
	}

	public static double temperatureK2F(double kelvin) {
		// 293.15 K gives 527.67 - 459.67 = 68.0 F, the same as 20 C.
		return kelvin * 9 / 5 - 459.67;
	}
}
