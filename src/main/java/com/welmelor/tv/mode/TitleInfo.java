/*
 * Holds one int resource id with read access only; the class gives no way to set it, so it keeps
 * the int default 0.
 */
package com.welmelor.tv.mode;

public class TitleInfo {

	private int resId;

	public int getResId() {
		return resId;
	}
}
