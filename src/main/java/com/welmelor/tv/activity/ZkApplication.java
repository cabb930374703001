/*
 * At process start, sets a flag recording that onCreate ran and stores the current locale string
 * in public statics. On each configuration change it logs the new configuration and whether its
 * locale differs from the stored one.
 */
package com.welmelor.tv.activity;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

public class ZkApplication extends Application
{
    public static final String TAG = ZkApplication.class.getSimpleName();

    public static boolean isOnCreated = false;

    /**
     * 语言
     */
    public static String mLocale;

    @Override
    public void onCreate()
    {
        super.onCreate();

        isOnCreated = true;
        mLocale = getResources().getConfiguration().locale.toString();
        Log.d(TAG, "onCreate()." + mLocale + " " + getResources().getConfiguration());
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();

        Log.d(TAG, "onTerminate()");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // This class sets mLocale only in onCreate, so each change is compared with the locale
        // seen at startup.
        if (newConfig.locale.toString().equals(mLocale))
        {
            Log.d(TAG, "locale.nochanged");
        }
        else
        {
            Log.d(TAG, "locale.changed");
        }

        Log.d(TAG, "onConfigurationChanged()" + newConfig);
    }
}
