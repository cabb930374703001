/*
 * Robolectric tests of the home screen. It has seven tiles, each with layout info and an empty
 * title until a shortcut fills it, plus four image buttons. An empty tile opens the picker for
 * result with its own head and a maximum of 1, passing the tile's on-screen rect widened by 10 px
 * above and below. The tests run the picker round trip that fills a tile, clear a tile with menu
 * then enter, and check button targets. They also cover reloads on package broadcasts, a tile with
 * blank info, tile scale, and how TitleContainer hands keys to its focused child.
 */
package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.HostTest;
import com.welmelor.tv.TestHost;
import com.welmelor.tv.mode.FocusChildRelativeLayoutInfo;
import com.welmelor.tv.view.FocusChildRelativeLayout;
import com.welmelor.tv.view.TitleContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LauncherTest extends HostTest {
    /**
     * The order matters: the tile at index i uses head "Home_Add<i>_Shortcut:". For example,
     * home_store at index 1 uses Home_Add1 and home_screenshot at index 6 uses Home_Add6.
     */
    private static final int[] TILES = {R.id.home_app, R.id.home_store, R.id.home_settings, R.id.home_media,
            R.id.home_filemanager, R.id.home_tvapp, R.id.home_screenshot};
    private static final int RED = 0xFFE53935;

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void showsSevenTilesAndFourButtons() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        String empty = launcher.getString(R.string.none_title);
        for (int id : TILES) {
            FocusChildRelativeLayout tile = launcher.findViewById(id);
            assertNotNull(tile.getFocusChildRelativeLayoutInfo());
            assertEquals(empty, title(tile));
        }
        for (int id : new int[] {R.id.imgall_app, R.id.img_browser, R.id.img_settings, R.id.img_file_manager}) {
            assertNotNull(launcher.findViewById(id));
            assertEquals(ImageButton.class, launcher.findViewById(id).getClass());
        }
    }

    @Test
    public void emptyTileClickedOrTouchedOpensThePickerForItsHead() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        // Tile 1 is opened by a click and tile 5 by a lone ACTION_UP at (5, 5) in tile
        // coordinates. Both paths must open the picker.
        for (int i : new int[] {1, 5}) {
            View tile = launcher.findViewById(TILES[i]);
            if (i == 1) {
                tile.performClick();
            } else {
                long now = SystemClock.uptimeMillis();
                tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            }
            ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
            assertEquals(0xff01, pick.requestCode);
            assertEquals(CustomAppsActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals("Home_Add" + i + "_Shortcut:", pick.intent.getStringExtra("shortcutHead"));
            assertEquals(1, pick.intent.getIntExtra("shortcutMaxCount", 0));
            Rect rect = new Rect();
            tile.getGlobalVisibleRect(rect);
            assertEquals(rect.left, pick.intent.getIntExtra("left", -1));
            assertEquals(rect.right, pick.intent.getIntExtra("right", -1));
            // Left and right match the tile's visible rect, while top is 10 px higher and bottom
            // 10 px lower. For example, a rect top of 100 gives a "top" extra of 90.
            assertEquals(rect.top - 10, pick.intent.getIntExtra("top", -1));
            assertEquals(rect.bottom + 10, pick.intent.getIntExtra("bottom", -1));
        }
    }

    @Test
    public void appPickedForATileFillsItAndStartsOnClick() {
        ComponentName player = TestHost.installApp("demo.player", "Demo Player", RED);
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        View tile = launcher.findViewById(R.id.home_media);
        tile.performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        CustomAppsActivity picker = Robolectric.buildActivity(CustomAppsActivity.class, pick).setup().get();
        CustomAppsActivityTest.idle();
        GridView grid = picker.findViewById(R.id.gv);
        // Picker index 1 is Demo Player, which sorts after Cleaner.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        CustomAppsActivityTest.back(picker);
        // The picker's result is delivered to the launcher as the reply to the tile's request.
        shadowOf(launcher).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("Demo Player", title(tile));
        // The tile's item_img_count view shows the app icon, here the red drawable from
        // installApp.
        assertEquals(RED, ((ColorDrawable) ((ImageView) tile.findViewById(R.id.item_img_count)).getDrawable()).getColor());
        tile.performClick();
        assertEquals(player, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    @Test
    public void menuThenEnterClearsAFilledTile() throws Exception {
        TestHost.installApp("demo.player", "Demo Player", RED);
        // A saved Home_Add1 line fills home_store, the tile at index 1, when the launcher opens.
        TestHost.writeShortcuts("Home_Add1_Shortcut:demo.player/demo.player.Main;");
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        FocusChildRelativeLayout tile = launcher.findViewById(R.id.home_store);
        assertEquals("Demo Player", title(tile));
        tile.requestFocus();
        // MENU on the focused tile shows its menu mark. ENTER then clears the tile, leaving the
        // bare head in the file and a null intent in its info.
        tile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.item_img_menu).getVisibility());
        tile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertEquals("Home_Add1_Shortcut:\n", TestHost.readShortcuts());
        assertEquals(launcher.getString(R.string.none_title), title(tile));
        assertNull(tile.getFocusChildRelativeLayoutInfo().getIntent());
    }

    @Test
    public void buttonsOpenAppsSettingsAndInstalledPackages() {
        // The browser button starts the installed com.android.chrome launcher activity.
        ComponentName browser = TestHost.installApp("com.android.chrome", "Web", RED);
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        ShadowActivity shadow = shadowOf(launcher);
        launcher.findViewById(R.id.imgall_app).performClick();
        Intent apps = shadow.getNextStartedActivity();
        assertEquals(Apps.class.getName(), apps.getComponent().getClassName());
        // The all-apps button opens Apps on page 1.
        assertEquals(1, apps.getIntExtra("menu_num", -1));
        launcher.findViewById(R.id.img_settings).performClick();
        assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.img_browser).performClick();
        assertEquals(browser, shadow.getNextStartedActivity().getComponent());
        launcher.findViewById(R.id.img_file_manager).performClick();
        // The file manager button starts nothing here.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void installingOrRemovingAnAppReloadsTheTiles() throws Exception {
        // The shortcut names an app that is not yet installed, so the tile starts empty. The
        // install broadcast fills it and the removal empties it again.
        TestHost.writeShortcuts("Home_Add6_Shortcut:demo.player/demo.player.Main;");
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        View tile = launcher.findViewById(R.id.home_screenshot);
        String empty = launcher.getString(R.string.none_title);
        assertEquals(empty, title(tile));
        TestHost.installApp("demo.player", "Demo Player", RED);
        assertEquals("Demo Player", title(tile));
        TestHost.removeApp("demo.player");
        assertEquals(empty, title(tile));
    }

    @Test
    public void tileUpdatedWithoutACallbackStillOpensThePicker() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        FocusChildRelativeLayout tile = launcher.findViewById(R.id.home_store);
        // Every field is null except the kind, which is taken from the tile's own current info. A
        // click must still open the picker.
        tile.update(new FocusChildRelativeLayoutInfo(null, null, null, null, null, null, null, null,
                tile.getFocusChildRelativeLayoutInfo().getAppKindInfo()));
        tile.performClick();
        assertEquals(CustomAppsActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void tileReportsItsRealScale() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        View tile = launcher.findViewById(R.id.home_app);
        // The default scale is 1. A scale that is set is read back exactly, since the delta is 0.
        assertEquals(1f, tile.getScaleX(), 0f);
        tile.setScaleY(1.5f);
        assertEquals(1.5f, tile.getScaleY(), 0f);
    }

    @Test
    public void titleContainerPassesUnclaimedKeysToTheFocusedTitle() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        TitleContainer titles = new TitleContainer(launcher, null);
        Button title = new Button(launcher);
        title.setFocusableInTouchMode(true);
        int[] clicks = {0};
        title.setOnClickListener(v -> clicks[0]++);
        titles.addView(title);
        // The container is given a 200×50 layout and idled so it is laid out before the button
        // takes focus.
        launcher.addContentView(titles, new ViewGroup.LayoutParams(200, 50));
        CustomAppsActivityTest.idle();
        title.requestFocus();
        // DPAD_RIGHT has no neighbour to move to, so dispatch returns false and leaves the key
        // unclaimed.
        assertFalse(titles.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        // ENTER down and up reach the focused button, which counts exactly one click.
        titles.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        titles.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, clicks[0]);
    }
}
