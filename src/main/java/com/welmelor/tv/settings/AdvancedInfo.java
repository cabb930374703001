/*
 * Holds one settings row: a label, two optional text lines, image resource ids for on, off and
 * arrow (-1 where Advanced gives a row none), the toggle state and the click action.
 */
package com.welmelor.tv.settings;

public class AdvancedInfo {
    public final String desc;
    public String desc1;
    public String desc2;
    public final int state_on_img;
    public final int state_off_img;
    public final int arrow_img;
    /**
     * Not final, so toggle callbacks can flip it before the list is redrawn.
     */
    public boolean state;
    public final AdvanceCallback callback;

    protected AdvancedInfo(String desc, String desc1, String desc2, int state_on_img, int state_off_img
            , int arrow_img, boolean state, AdvanceCallback callback) {
        super();
        this.desc = desc;
        this.desc1 = desc1;
        this.desc2 = desc2;
        this.state_on_img = state_on_img;
        this.state_off_img = state_off_img;
        this.arrow_img = arrow_img;
        this.state = state;
        this.callback = callback;
    }

    public String toString() {
        return " desc."+desc
                +" desc1."+desc1
                +" desc2."+desc2;
    }
}
