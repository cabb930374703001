/*
 * Robolectric tests of the Apps screen. They check which page opens for a given menu_num or
 * action, the app grid order and its counters, and item clicks that start activities. They also
 * cover the add item's round trip through the picker and grid reloads on package broadcasts. Pages
 * are found by their title text rather than by index, and grids are read through their adapter
 * maps.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.HostTest;
import com.welmelor.tv.TestHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import teldenex.clean.activity.CleanActivity;

import java.util.Map;

public class AppsTest extends HostTest {
    private static Apps open(Intent intent) {
        // setClass replaces the component but keeps the action and extras. setup() runs the
        // activity through create, start and resume so its views exist.
        return Robolectric.buildActivity(Apps.class, intent.setClass(RuntimeEnvironment.getApplication(), Apps.class))
                .setup().get();
    }

    private static Apps open(int menuNum) {
        return open(new Intent().putExtra("menu_num", menuNum));
    }

    /** The page titled by string titleRes. */
    private static View page(Apps apps, int titleRes) {
        ViewGroup pager = apps.findViewById(R.id.apps_pager);
        // The loop has no bound. If no child has the title, getChildAt returns null and text()
        // throws, which fails the test.
        for (int i = 0; ; i++) {
            View page = pager.getChildAt(i);
            if (apps.getString(titleRes).equals(text(page, R.id.page_title))) {
                return page;
            }
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each item is a map. Names are joined with a trailing ';', e.g. "Cleaner;Demo
            // Player;".
            names.append(((Map<String, Object>) grid.getItemAtPosition(i)).get("item_name")).append(';');
        }
        return names.toString();
    }

    private static int shownPage(Apps apps) {
        return ((ViewPager) apps.findViewById(R.id.apps_pager)).getCurrentItem();
    }

    @Test
    public void menuNumOrTheAppsActionPicksThePage() {
        assertEquals(0, shownPage(open(0)));
        assertEquals(2, shownPage(open(2)));
        // menu_num 0 and 2 pick those pages, while 3 and -1 fall back to page 1.
        assertEquals(1, shownPage(open(3)));
        assertEquals(1, shownPage(open(-1)));
        // With this action the screen shows page 1 even though menu_num asks for 2.
        assertEquals(1, shownPage(open(new Intent("com.welmelor.apps").putExtra("menu_num", 2))));
    }

    @Test
    public void appsPageListsAppsByLabelCountsTheSelectionAndStartsApps() {
        TestHost.installApp("demo.radio", "Demo Radio", 0xFF43A047);
        TestHost.installApp("demo.player", "Demo Player", 0xFFE53935);
        Apps apps = open(1);
        View page = page(apps, R.string.apps_title);
        GridView grid = page.findViewById(R.id.page_grid);
        // Items are sorted by label. Cleaner, Weather place and Welmelor TV are listed without any
        // install, as the "/3" in the last test shows.
        assertEquals("Cleaner;Demo Player;Demo Radio;Weather place;Welmelor TV;", names(grid));
        // The total is "/" plus the item count: 2 installed apps + 3 = 5.
        assertEquals("/5", text(page, R.id.page_total));
        grid.setSelection(2);
        CustomAppsActivityTest.idle();
        // The counter is 1-based, so selection position 2 shows "3".
        assertEquals("3", text(page, R.id.page_current));
        // Clicking position 0 (Cleaner) moves the counter to "1" and starts CleanActivity.
        // Position 3 (Weather place) starts the place picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("1", text(page, R.id.page_current));
        assertEquals(new ComponentName(apps, CleanActivity.class), shadowOf(apps).getNextStartedActivity().getComponent());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(new ComponentName(apps, CountriesAndCitesActivity.class),
                shadowOf(apps).getNextStartedActivity().getComponent());
    }

    @Test
    public void addItemOpensThePickerAndAChangedPickSelectsTheLastItem() throws Exception {
        TestHost.installApp("demo.radio", "Demo Radio", 0xFF43A047);
        TestHost.installApp("demo.player", "Demo Player", 0xFFE53935);
        // Each line is a page head followed by its saved components. Only the Video line affects
        // the video page, and the Music line fills the music page.
        TestHost.writeShortcuts("Video_Shortcut:demo.player/demo.player.Main;",
                "Music_shortcut:demo.radio/demo.radio.Main;");
        Apps apps = open(0);
        String add = apps.getString(R.string.str_add);
        assertEquals("Demo Radio;" + add + ";", names((GridView) page(apps, R.string.music_title).findViewById(R.id.page_grid)));
        View video = page(apps, R.string.video_title);
        GridView grid = video.findViewById(R.id.page_grid);
        assertEquals("Demo Player;" + add + ";", names(grid));
        // The total counts the add item too: one app plus add gives "/2".
        assertEquals("/2", text(video, R.id.page_total));

        // The add item sits after the saved apps, here at index 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(apps).getNextStartedActivityForResult();
        assertEquals(0xff01, pick.requestCode);
        assertEquals("Video_Shortcut:", pick.intent.getStringExtra("shortcutHead"));
        CustomAppsActivity picker = Robolectric.buildActivity(CustomAppsActivity.class, pick.intent).setup().get();
        CustomAppsActivityTest.idle();
        GridView pickerGrid = picker.findViewById(R.id.gv);
        // The picker lists Cleaner, Demo Player, Demo Radio, ..., so index 2 marks Demo Radio
        // alongside the already saved Demo Player.
        pickerGrid.performItemClick(pickerGrid.getChildAt(2), 2, 2);
        CustomAppsActivityTest.back(picker);
        // The picker's own result code and intent are fed back to Apps as the result of request
        // 0xff01.
        shadowOf(apps).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        CustomAppsActivityTest.idle();

        // Looked up again so the assertions see whatever grid the page holds after the reload.
        grid = video.findViewById(R.id.page_grid);
        assertEquals("Demo Player;Demo Radio;" + add + ";", names(grid));
        assertEquals("/3", text(video, R.id.page_total));
        // The selection moves to the last item, the add item at index 2, which the 1-based counter
        // shows as "3".
        assertEquals(2, grid.getSelectedItemPosition());
        assertEquals("3", text(video, R.id.page_current));
    }

    @Test
    public void installingOrRemovingAnAppReloadsTheGrids() {
        // With nothing installed, the grid holds only the three built-in entries.
        Apps apps = open(1);
        View page = page(apps, R.string.apps_title);
        assertEquals("/3", text(page, R.id.page_total));
        // installApp drains the looper after its broadcast, so the grid has already reloaded when
        // the next line checks it.
        TestHost.installApp("demo.player", "Demo Player", 0xFFE53935);
        assertEquals("Cleaner;Demo Player;Weather place;Welmelor TV;", names((GridView) page.findViewById(R.id.page_grid)));
        assertEquals("/4", text(page, R.id.page_total));
        TestHost.removeApp("demo.player");
        assertEquals("/3", text(page, R.id.page_total));
    }
}
