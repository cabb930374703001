/*
 * Starts the language picker activity and reads every row of its list adapter as a LocaleInfo. It
 * checks that the special locale names from resources come last and appear only once, and that
 * only the current US locale shows its check mark. It then checks that clicking the Germany row
 * switches the locale both in the activity manager's configuration and in the activity's own
 * resources.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManagerNative;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageSettingsTest extends HostTest {
    @Test
    public void listsLocalesWithSpecialOnesLastAndAppliesThePick() throws Exception {
        LanguageSettings activity = Robolectric.setupActivity(LanguageSettings.class);
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<String>();
        List<Locale> checked = new ArrayList<Locale>();
        int german = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            LanguageSettings.LocaleInfo info = (LanguageSettings.LocaleInfo) adapter.getItem(i);
            labels.add(info.label);
            // getView is given no convertView, so each row is inflated fresh and its check
            // visibility shows how the adapter binds that position.
            if (adapter.getView(i, null, list).findViewById(R.id.list_item_check).getVisibility() == View.VISIBLE) {
                checked.add(info.locale);
            }
            if (info.locale.equals(Locale.GERMANY)) {
                german = i;
            }
        }
        List<String> special = Arrays.asList(activity.getResources().getStringArray(R.array.special_locale_names));
        // The trailing sublist must equal the resource array in order; with 30 labels and 2
        // special names, labels 28 and 29 are compared against the array.
        assertEquals(special, labels.subList(labels.size() - special.size(), labels.size()));
        // The platform gives its codes as "ll-CC": the special ones are not listed twice.
        assertEquals(labels.size() - special.size(), labels.indexOf(special.get(0)));
        // Comparing with a one-element list checks both that the US row is checked and that no
        // other row is.
        assertEquals(Arrays.asList(Locale.US), checked);

        // german stays -1 when no row holds Locale.GERMANY, so the test needs the platform to
        // offer that locale.
        list.performItemClick(null, german, german);
        assertEquals(Locale.GERMANY, ActivityManagerNative.getDefault().getConfiguration().locale);
        assertEquals(Locale.GERMANY, activity.getResources().getConfiguration().locale);
    }
}
