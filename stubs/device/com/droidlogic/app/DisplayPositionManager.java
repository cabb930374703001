/*
 * All instances share one static rate, which starts at 100.
 */
package com.droidlogic.app;

import android.content.Context;

/**
 * Stand-in for the box maker's screen position service (a device framework class that no registry
 * serves). It keeps the screen rate, 80 to 100 percent, that zoomIn and zoomOut step.
 */
public class DisplayPositionManager {
    private static final int MAX_RATE = 100;
    private static final int MIN_RATE = 80;
    private static int sRate = MAX_RATE;

    public DisplayPositionManager(Context context) {
    }

    public int getCurrentRateValue() {
        return sRate;
    }

    public void zoomIn() {
        sRate = Math.min(MAX_RATE, sRate + 1);
    }

    public void zoomOut() {
        sRate = Math.max(MIN_RATE, sRate - 1);
    }
}
