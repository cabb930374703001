/*
 * Declares one static set(context, key, value) whose body is empty.
 */
package com.welmelor.tv.activity;

import android.content.Context;

class TTT
{
    public static void set(Context context, String key, String value)
    {
    }
}
