/*
 * getDefault returns null until install runs. StandIn stores the given configuration even when
 * resources do not change, returns copies, and passes onConfigurationChanged a copy only when
 * applyConfigurationToResources reports a change.
 */
package stubs;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.ResourcesManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the platform's activity manager. Robolectric's own shadow of
 * ActivityManagerNative answers null to every call; this shadow (listed in robolectric.properties)
 * hands out the stand-in TestHost.setUp() installs, which does the platform's part for the
 * configuration: getConfiguration gives the current one, updateConfiguration applies the one given
 * (its locale) to the process's resources and, when it changed them, hands it on to the
 * application's onConfigurationChanged, as the platform does.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {
    private static IActivityManager sDefault;

    public static void install() {
        sDefault = new StandIn();
    }

    @Implementation
    protected static IActivityManager getDefault() {
        return sDefault;
    }

    /** Keeps the global configuration, as the platform's service does, and applies it here. */
    static class StandIn extends IActivityManager.Default {
        private final Configuration mConfiguration = new Configuration(Resources.getSystem().getConfiguration());

        @Override
        public Configuration getConfiguration() {
            return new Configuration(mConfiguration);
        }

        @Override
        public boolean updateConfiguration(Configuration values) {
            mConfiguration.setTo(values);
            boolean changed = ResourcesManager.getInstance().applyConfigurationToResources(values, null);
            if (changed) {
                RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration(mConfiguration));
            }
            return changed;
        }
    }
}
