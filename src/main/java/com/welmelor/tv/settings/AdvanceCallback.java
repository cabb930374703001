/*
 * Callback with one method, onClick, which receives an AdvancedInfo value.
 */
package com.welmelor.tv.settings;

public interface AdvanceCallback {
	public void onClick(final AdvancedInfo advance);
}
