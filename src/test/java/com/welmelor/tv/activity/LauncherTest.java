package com.welmelor.tv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageButton;

import com.welmelor.tv.R;
import com.welmelor.tv.TestHost;
import com.welmelor.tv.view.FocusChildRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LauncherTest {
    private static final int[] TILES = {R.id.home_app, R.id.home_store, R.id.home_settings, R.id.home_media,
            R.id.home_filemanager, R.id.home_tvapp, R.id.home_screenshot};

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    @Test
    public void showsSevenTilesAndFourButtons() {
        Launcher launcher = Robolectric.setupActivity(Launcher.class);
        String empty = launcher.getString(R.string.none_title);
        for (int id : TILES) {
            FocusChildRelativeLayout tile = launcher.findViewById(id);
            assertNotNull(tile.getFocusChildRelativeLayoutInfo());
            assertEquals(empty, ((android.widget.TextView) tile.findViewById(R.id.item_title)).getText().toString());
        }
        for (int id : new int[] {R.id.imgall_app, R.id.img_browser, R.id.img_settings, R.id.img_file_manager}) {
            assertNotNull(launcher.findViewById(id));
            assertEquals(ImageButton.class, launcher.findViewById(id).getClass());
        }
    }
}
