/*
 * Pairs two ints, resId and valueId, in final fields set once by the constructor; toString prints
 * both.
 */
package com.welmelor.tv.mode;

public class IntAndInt {
	
	public final int resId;
	public final int valueId;
	
	public IntAndInt(int resId, int valueId) {
		this.resId = resId;
		this.valueId = valueId;
	}
	
	@Override
	public String toString() {
		return " resId." + resId + " valueId." + valueId;
	}

}
