/*
 * calculateSignalLevel calls WifiManager's own static method directly through a Robolectric
 * reflector, bypassing the shadow.
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Host stand-in (a Robolectric shadow, named in robolectric.properties): Robolectric's WifiManager
 * answers one fixed signal level whatever the RSSI; this gives back the platform's own
 * calculateSignalLevel, so the level follows the RSSI. All else is Robolectric's.
 */
@Implements(WifiManager.class)
public class HostWifiSignal extends ShadowWifiManager {

    @Implementation
    protected static int calculateSignalLevel(int rssi, int numLevels) {
        return reflector(Platform.class).calculateSignalLevel(rssi, numLevels);
    }

    @ForType(WifiManager.class)
    interface Platform {
        @Static
        @Direct
        int calculateSignalLevel(int rssi, int numLevels);
    }
}
