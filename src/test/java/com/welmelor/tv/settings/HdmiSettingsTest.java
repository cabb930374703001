/*
 * Drives HdmiSettings against OutputModeManager. Clicking a row applies that output mode at once
 * and opens a confirm popup. Button bn1 keeps the new mode. Button bn2, or a 15-second countdown
 * shown on its label, reverts to the previous mode. An HDMI_PLUGGED broadcast rebuilds the list
 * from the manager's current best mode. The fields are shared by the pick and checkedRow helpers,
 * so the activity and list must be set before either is called.
 */
package com.welmelor.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.droidlogic.app.OutputModeManager;

import com.welmelor.tv.HostTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class HdmiSettingsTest extends HostTest {
    private OutputModeManager mManager;
    private HdmiSettings mActivity;
    private ListView mList;

    @Test
    public void pickAppliesAndConfirmKeepsOrRevertsAndPlugRebuilds() {
        mManager = new OutputModeManager(RuntimeEnvironment.getApplication());
        // A null best mode makes the manager start in best-output mode, which the list shows as
        // row 0.
        mManager.setBestMode(null);
        mActivity = Robolectric.setupActivity(HdmiSettings.class);
        mList = mActivity.findViewById(R.id.hdmi_lv);
        assertEquals(mActivity.getResources().getStringArray(R.array.output_mode_values).length, mList.getCount());
        assertEquals(0, checkedRow());

        // bn2 right after picking row 3 reverts, so best mode stays and row 0 stays checked.
        pick(3).findViewById(R.id.dialog_btn_bn2).performClick();
        assertTrue(mManager.isBestOutputmode());
        assertEquals(0, checkedRow());

        // bn1 keeps row 3's mode, and the check moves to row 3.
        pick(3).findViewById(R.id.dialog_btn_bn1).performClick();
        assertEquals("720p50hz", mManager.getCurrentOutputMode());
        assertEquals(3, checkedRow());

        // Picking row 5 applies its mode immediately, before any button is pressed.
        Button revert = pick(5).findViewById(R.id.dialog_btn_bn2);
        assertEquals("1080i60hz", mManager.getCurrentOutputMode());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the revert label shows the countdown starting at 15.
        assertEquals(mActivity.getString(R.string.e_ok) + "(15)", revert.getText().toString());
        // Fourteen seconds later the label reads (1) and the new mode is still active; one more
        // second runs out the countdown and reverts to row 3's mode, just as bn2 would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(mActivity.getString(R.string.e_ok) + "(1)", revert.getText().toString());
        assertEquals("1080i60hz", mManager.getCurrentOutputMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("720p50hz", mManager.getCurrentOutputMode());
        assertEquals(3, checkedRow());

        mManager.setBestMode("576cvbs");
        mActivity.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED"));
        // The plug broadcast is handled within 100 ms of looper time; with the cvbs best mode the
        // list is rebuilt to 2 rows, with row 1 checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, mList.getCount());
        assertEquals(1, checkedRow());
    }

    private View pick(int row) {
        mList.performItemClick(null, row, row);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Returns the index of the one row whose check mark is visible, or -1 if none; a second
     * checked row fails the test, enforcing at most one check.
     */
    private int checkedRow() {
        int checked = -1;
        for (int i = 0; i < mList.getCount(); i++) {
            if (mList.getAdapter().getView(i, null, mList).findViewById(R.id.root_rl_item_check_iv).getVisibility() == View.VISIBLE) {
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }
}
