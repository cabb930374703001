package com.welmelor.tv;

public final class R {

    public static final class styleable {
        public static final int[] VerticalTextView = {2130771968, 2130771969, 2130771970, 2130771971};
        public static final int[] FocusChildRelativeLayout = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979};
        public static final int[] FocusGridView = {2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985};
    }
}
