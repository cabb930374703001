/*
 * Package-private class holding one static set method that takes a context, a key and a value.
 */
package com.welmelor.tv.view;

import android.content.Context;

class TTT {
    public static void set(Context context, String key, String value)
    {
    }
}
