/*
 * Holds what a launcher needs to show and start one app. setActivity fills the component and its
 * launch intent from one ComponentName, so after it runs both fields name the same activity.
 */
package com.welmelor.tv.mode;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One launchable app: its label, icon, component and the intent that starts it.
 */
public class ApplicationInfo {

	public CharSequence title;
	public Drawable icon;
	public Intent intent;
	public ComponentName componentName;

	/**
	 * Sets the component and a MAIN/LAUNCHER intent for it with the given flags.
	 */
	public final void setActivity(ComponentName className, int launchFlags) {
		componentName = className;
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
	}
}
