/*
 * Checks that DisplaySettings steps the DisplayPositionManager rate within 80 to 100, using the
 * D-pad and the two zoom buttons, and that the progress image matches the rate. As the asserts
 * show, D-pad up and the zoom_out button raise the rate, while D-pad down and the zoom_in button
 * lower it. The rate stays at 100 and at 80 when pushed past them.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.droidlogic.app.DisplayPositionManager;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DisplaySettingsTest extends HostTest {
    private DisplaySettings mActivity;
    private DisplayPositionManager mManager;

    @Test
    public void keysAndButtonsStepTheRateWithin80To100() {
        mManager = new DisplayPositionManager(RuntimeEnvironment.getApplication());
        // Twenty zoomIn calls take the rate to its top, and one zoomOut then leaves 99, the value
        // the activity must start with.
        for (int i = 0; i < 20; i++) {
            mManager.zoomIn();
        }
        mManager.zoomOut();
        mActivity = Robolectric.setupActivity(DisplaySettings.class);
        assertRate(99);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertRate(100);
        // A second up at 100 must not pass the top; the next check still expects 100.
        key(KeyEvent.KEYCODE_DPAD_UP);
        mActivity.findViewById(R.id.btn_position_zoom_out).performClick();
        assertRate(100);
        mActivity.findViewById(R.id.btn_position_zoom_in).performClick();
        assertRate(99);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertRate(98);
        mActivity.findViewById(R.id.btn_position_zoom_out).performClick();
        assertRate(99);
        // Twenty downs from 99 would reach 79 without a floor; the zoom_in click afterwards must
        // still leave 80.
        for (int i = 0; i < 20; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        mActivity.findViewById(R.id.btn_position_zoom_in).performClick();
        assertRate(80);
    }

    /**
     * Sends only ACTION_DOWN; the activity must react to the down event alone.
     */
    private void key(int code) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private void assertRate(int rate) {
        assertEquals(rate, mManager.getCurrentRateValue());
        // progressNum is indexed by rate minus 80, so 80 maps to index 0 and 100 to index 20; the
        // array needs 21 entries.
        assertEquals(DisplaySettings.progressNum[rate - 80],
                shadowOf(mActivity.findViewById(R.id.img_progress_bg).getBackground()).getCreatedFromResId());
    }
}
