/*
 * Pairs a decoded ad bitmap with its string so both travel as one list item. VadsBmpAndStrInfo
 * extends it with a version and a description.
 */
package com.welmelor.tv.mode;

import android.graphics.Bitmap;

/**
 * A loaded ad image and the string that goes with it (the ad's link or video path).
 */
public class BmpAndStrInfo {

	private Bitmap bitmap;
	private String string;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	@Override
	public String toString() {
		return " bitmap." + bitmap + " string." + string;
	}
}
