/*
 * Reads the screen size once into static fields, which other code can read only after init has
 * run. It prefers the full physical height over the height getMetrics reports, and derives a scale
 * factor relative to a layout 1280 dp wide.
 */
package teldenex.clean.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 获取屏幕宽高，并计算以宽1280为标准的缩放比例。
 */
public class DensityUtil {
    public static int width;
    public static int height;
    public static float density;

    public static void init(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // 通过更底层的方法去获取屏幕高度
        int apiVersion = Build.VERSION.SDK_INT;
        // Each API range exposes the real height through a different Display method, called by
        // reflection. If the call fails, or the API level is below HONEYCOMB_MR2, the height from
        // getMetrics is kept.
        if (apiVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method mt = display.getClass().getMethod("getRealHeight");
                height = (Integer) mt.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiVersion > Build.VERSION_CODES.HONEYCOMB_MR2 && apiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mt = display.getClass().getMethod("getRawHeight");
                height = (Integer) mt.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mt = display.getClass().getMethod("getRealMetrics", DisplayMetrics.class);
                mt.invoke(display, metrics);
                height = metrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 以宽1280为标准的缩放比例。
        density = ((width / metrics.density) / 1280);
    }

}
