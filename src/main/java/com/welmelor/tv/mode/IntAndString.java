/*
 * Pairs an int resId with a String in final fields set once by the constructor; toString prints
 * both.
 */
package com.welmelor.tv.mode;

public class IntAndString {

	public final int resId;
	public final String value;

	public IntAndString(int resId, String value) {
		this.resId = resId;
		this.value = value;
	}

	@Override
	public String toString() {
		return " resId." + resId + " value." + value;
	}

}
