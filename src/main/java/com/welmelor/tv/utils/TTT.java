package com.welmelor.tv.utils;

import android.content.Context;

/**
 * Package-private, so only classes in com.welmelor.tv.utils can call set.
 */
class TTT {
    public static void set(Context context,String key, String value) {
    }
}
