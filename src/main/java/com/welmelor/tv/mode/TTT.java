package com.welmelor.tv.mode;

import android.content.Context;

/**
 * Package-private, so only classes in com.welmelor.tv.mode can call set.
 */
class TTT {
	public static void set(Context context, String key, String value) {
	}

}
