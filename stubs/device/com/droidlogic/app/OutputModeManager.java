/*
 * State is static and shared by all instances; nothing here unplugs HDMI, so
 * autoSwitchHdmiPassthough always returns 2.
 */
package com.droidlogic.app;

import android.content.Context;

/**
 * Stand-in for the box maker's output mode service (a device framework class that no registry
 * serves). It keeps the output mode and digital audio mode it is given, shared like the device's
 * own state, so the settings screens can run off the box.
 */
public class OutputModeManager {
    /** The mode a best-mode request picks. */
    public static final String BEST_OUTPUT_MODE = "1080p60hz";

    private static String sOutputMode = BEST_OUTPUT_MODE;
    private static boolean sBestMode = true;
    private static boolean sHdmiPlugged = true;
    private static String sDigitalMode = "PCM";

    public OutputModeManager(Context context) {
    }

    public String getCurrentOutputMode() {
        return sOutputMode;
    }

    public boolean isBestOutputmode() {
        return sBestMode;
    }

    /** A null mode asks for the best mode. */
    public void setBestMode(String mode) {
        sBestMode = mode == null;
        sOutputMode = mode == null ? BEST_OUTPUT_MODE : mode;
    }

    public boolean isHDMIPlugged() {
        return sHdmiPlugged;
    }

    public void setDigitalMode(String mode) {
        sDigitalMode = mode;
    }

    public String getDigitalMode() {
        return sDigitalMode;
    }

    /** Passthrough over HDMI (2) while HDMI is plugged, otherwise PCM (0). */
    public int autoSwitchHdmiPassthough() {
        return sHdmiPlugged ? 2 : 0;
    }
}
