package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public class ZkApplicationTest extends HostTest {

    @Test
    @Config(qualifiers = "+fr-rFR")
    public void recordsTheStartLocaleAndTellsAChangedOne() {
        ZkApplication app = (ZkApplication) RuntimeEnvironment.getApplication();
        assertEquals("fr_FR", ZkApplication.mLocale);

        Configuration config = new Configuration(app.getResources().getConfiguration());
        app.onConfigurationChanged(config);
        config.setLocale(Locale.GERMANY);
        app.onConfigurationChanged(config);
        assertEquals(Arrays.asList("locale.nochanged", "locale.changed"),
                ShadowLog.getLogsForTag(ZkApplication.TAG).stream().map(log -> log.msg)
                        .filter(msg -> msg.startsWith("locale.")).collect(Collectors.toList()));
    }
}
