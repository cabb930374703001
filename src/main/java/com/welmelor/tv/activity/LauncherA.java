/*
 * An activity whose creation only runs the default, setting no layout.
 */
package com.welmelor.tv.activity;

import android.app.Activity;
import android.os.Bundle;

public class LauncherA extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
