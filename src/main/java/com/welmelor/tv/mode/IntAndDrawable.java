/*
 * Pairs an int resId with a Drawable in final fields set once by the constructor; toString prints
 * both.
 */
package com.welmelor.tv.mode;

import android.graphics.drawable.Drawable;

public class IntAndDrawable {

	public final int resId;
	public final Drawable value;

	public IntAndDrawable(int resId, Drawable value) {
		this.resId = resId;
		this.value = value;
	}

	@Override
	public String toString() {
		return " resId." + resId + " value." + value;
	}

}
