/*
 * Checks that the application remembers the locale it started in and logs whether a locale picked
 * in LanguageSettings differs from it. The qualifier starts the run in fr-FR. Picking German and
 * then French must leave one "changed" and one "nochanged" entry under the application's log tag.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.welmelor.tv.HostTest;
import com.welmelor.tv.settings.LanguageSettings;
import com.welmelor.tv.settings.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

public class ZkApplicationTest extends HostTest {

    /** A language picked in the settings reaches the application, which compares it with the start one. */
    @Test
    @Config(qualifiers = "+fr-rFR")
    public void recordsTheStartLocaleAndTellsAChangedOne() {
        // mLocale is static and already holds the qualifier's locale before any activity is
        // created.
        assertEquals("fr_FR", ZkApplication.mLocale);
        LanguageSettings activity = Robolectric.setupActivity(LanguageSettings.class);
        pick(activity, Locale.GERMANY);
        pick(activity, Locale.FRANCE);
        // Only messages starting with "locale." are compared, so other lines under the tag are
        // ignored; the expected order follows the order of the picks.
        assertEquals(Arrays.asList("locale.changed", "locale.nochanged"),
                ShadowLog.getLogsForTag(ZkApplication.TAG).stream().map(log -> log.msg)
                        .filter(msg -> msg.startsWith("locale.")).collect(Collectors.toList()));
    }

    /**
     * Scans the list's rows for the one whose locale matches and clicks it. It throws when no row
     * matches, so a missing locale fails the test instead of being skipped.
     */
    private static void pick(LanguageSettings activity, Locale locale) {
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((LanguageSettings.LocaleInfo) list.getItemAtPosition(i)).locale.equals(locale)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(locale + " is not listed");
    }
}
