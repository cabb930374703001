/*
 * Tests the app picker. It lists launcher apps sorted by label with their icons and marks picks,
 * allowing no more than shortcutMaxCount (a toast reports when full). On back it saves the head
 * and the picked components as one line of the shortcut file, and without a head it cancels.
 * pickerIntent, idle and back are shared with the Apps and Launcher tests.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.HostTest;
import com.welmelor.tv.TestHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class CustomAppsActivityTest extends HostTest {
    /**
     * The rect extras are fixed values. A null head is used to test the cancel path.
     */
    static Intent pickerIntent(String head, int max) {
        return new Intent(RuntimeEnvironment.getApplication(), CustomAppsActivity.class).putExtra("top", 90)
                .putExtra("bottom", 246).putExtra("left", 464).putExtra("right", 574)
                .putExtra("shortcutHead", head).putExtra("shortcutMaxCount", max);
    }

    static void idle() {
        // Advances the main looper one second of virtual time, running posted and delayed tasks
        // that fall due, such as app loading and the exit animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    private static Object mark(GridView grid, int position) {
        // item_sel holds a drawable id: ic_check_sel when unmarked, ic_check_true when marked.
        return ((Map<String, Object>) grid.getItemAtPosition(position)).get("item_sel");
    }

    @Test
    public void listsAppsByLabelAndMarksUpToTheMaximum() throws Exception {
        TestHost.installApp("demo.radio", "Demo Radio", 0xFF43A047);
        TestHost.installApp("demo.player", "Demo Player", 0xFFE53935);
        CustomAppsActivity picker = Robolectric.buildActivity(CustomAppsActivity.class,
                pickerIntent("Home_Add2_Shortcut:", 1)).setup().get();
        idle();
        GridView grid = picker.findViewById(R.id.gv);
        // Five items: the two installed apps plus the three listed in every run.
        assertEquals(5, grid.getCount());
        String[] labels = {"Cleaner", "Demo Player", "Demo Radio", "Weather place", "Welmelor TV"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
            assertEquals(R.drawable.ic_check_sel, mark(grid, i));
        }
        // Index 1 is Demo Player, whose icon is the red ColorDrawable that installApp registered.
        assertEquals(0xFFE53935, ((ColorDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.item_type))
                .getDrawable()).getColor());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(R.drawable.ic_check_true, mark(grid, 1));
        // With a maximum of 1 and Demo Player marked, marking Demo Radio is refused with a toast
        // and its mark stays unset.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(picker.getString(R.string.shortapp_full), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_check_sel, mark(grid, 2));
        // Unmarking Demo Player frees the slot, so Demo Radio can then be marked.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(R.drawable.ic_check_sel, mark(grid, 1));
        assertEquals(R.drawable.ic_check_true, mark(grid, 2));

        back(picker);
        // The saved line is the head directly followed by "pkg/class;". The surrounding "\n"
        // checks show it is a whole line that is not the file's first.
        assertTrue(TestHost.readShortcuts().contains("\nHome_Add2_Shortcut:demo.radio/demo.radio.Main;\n"));
    }

    /** Back, then the exit animation: the picker finishes with RESULT_OK and "appChanged" true. */
    static void back(CustomAppsActivity picker) {
        // Only ACTION_DOWN is sent. The activity finishes only after idle lets the exit animation
        // end.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("appChanged", false));
    }

    @Test
    public void savedAppShowsMarkedAndUnmarkingSavesTheBareHead() throws Exception {
        TestHost.installApp("demo.radio", "Demo Radio", 0xFF43A047);
        TestHost.writeShortcuts("Music_shortcut:demo.radio/demo.radio.Main;");
        CustomAppsActivity picker = Robolectric.buildActivity(CustomAppsActivity.class,
                pickerIntent("Music_shortcut:", -1)).setup().get();
        idle();
        GridView grid = picker.findViewById(R.id.gv);
        // The saved Demo Radio shows marked at index 1, after Cleaner.
        assertEquals(R.drawable.ic_check_true, mark(grid, 1));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        back(picker);
        // Unmarking the only app leaves the bare head, and the file then holds just that line.
        assertEquals("Music_shortcut:\n", TestHost.readShortcuts());
    }

    @Test
    public void openedWithoutHeadCancels() {
        CustomAppsActivity picker = Robolectric.buildActivity(CustomAppsActivity.class, pickerIntent(null, 1))
                .setup().get();
        // With no head, the picker finishes during setup with RESULT_CANCELED.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
