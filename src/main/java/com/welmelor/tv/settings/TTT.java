/*
 * Offers one static setter whose body is empty, so calls have no effect.
 */
package com.welmelor.tv.settings;

import android.content.Context;

class TTT {

    public static void set(Context context, String key, String value) {
    }
}
