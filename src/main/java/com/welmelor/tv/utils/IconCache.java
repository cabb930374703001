/*
 * Process-wide map from an app component to its icon Drawable, keyed by ComponentName.hashCode(),
 * so components with equal hash codes share one slot; both calls lock the map.
 */
package com.welmelor.tv.utils;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class IconCache {
    private static SparseArray<Drawable> mCache = new SparseArray<Drawable>(50);

    public static void add(ComponentName component, Drawable drawable) {
        synchronized(mCache) {
            mCache.put(component.hashCode(), drawable);
        }
    }
    public static Drawable get(ComponentName component) {
        synchronized(mCache) {
            return mCache.get(component.hashCode());
        }
    }
}
