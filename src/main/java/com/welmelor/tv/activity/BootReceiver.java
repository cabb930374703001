/*
 * Forwards the boot-completed broadcast as the custom action
 * "android.custom.action.BOOT_COMPLETED". It does this only when the private
 * "preference_box_settings" file holds the string "true" under "ipremote_start_bootcomplete", and
 * every other action is just logged.
 */
package com.welmelor.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();
    private Context mContext = null;
    private SharedPreferences sharedPrefrences;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        this.sharedPrefrences = context.getSharedPreferences("preference_box_settings", Context.MODE_PRIVATE);
        String action = intent.getAction();
        Log.d(TAG, "BootReceiver." + action);
        // The setting is stored as a string, so a missing key falls back to "false" and sends
        // nothing.
        if ("android.intent.action.BOOT_COMPLETED".equals(action) && "true".equals(this.sharedPrefrences.getString("ipremote_start_bootcomplete", "false"))) {
            this.mContext.sendBroadcast(new Intent("android.custom.action.BOOT_COMPLETED"));
        }
    }
}
