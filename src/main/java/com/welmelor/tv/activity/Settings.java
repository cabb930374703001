/*
 * Builds the fullscreen system settings menu as ten focusable tiles, each tied to an icon, a label
 * and something to launch. onCreate sets up the window and content, then setupSettingsPagerView
 * finds each tile and passes it to its own init method. Each init method wraps an image pair, a
 * text pair, an Intent and a callback in a FocusChildRelativeLayoutInfo and hands it to the tile's
 * init. On click or touch, most callbacks read the Intent back from the tile through
 * startActivity(FocusChildRelativeLayout) and pass it to Utility.startActivitySafe. The speed test
 * tile instead builds its intent from a package name at press time.
 */
package com.welmelor.tv.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.FocusChildRelativeLayoutInfo;
import com.welmelor.tv.mode.IntAndInt;
import com.welmelor.tv.settings.Advanced;
import com.welmelor.tv.settings.DateTimeSettings;
import com.welmelor.tv.settings.DisplaySettings;
import com.welmelor.tv.settings.EthernetSettings;
import com.welmelor.tv.settings.HdmiSettings;
import com.welmelor.tv.settings.Info;
import com.welmelor.tv.settings.SoundSettings;
import com.welmelor.tv.settings.WifiSettings;
import com.welmelor.tv.utils.Utility;
import com.welmelor.tv.view.FocusChildRelativeLayout;
import com.welmelor.tv.view.FocusRelativeLayout;

/**
 * 系统设置
 */
public class Settings extends Activity {

	public final static String TAG = Settings.class.getSimpleName();
	/**
	 * The body is empty, so every LOG call in this class, in the tile callbacks and lifecycle
	 * methods, produces no output; only the Log.d calls in onCreate and onDestroy reach the log.
	 */
	private void LOG(String log) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window feature requests once content has been added; the fullscreen flag then hides the
		// status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// settings_layout must contain every id looked up in setupSettingsPagerView; a missing id
		// makes findViewById return null, and the next call on that tile throws a
		// NullPointerException.
		setContentView(R.layout.settings_layout);
		
		setupView();
		
		Log.d(TAG, "onCreate()." + this);
	}
	
	private void setupView() {
		setupSettingsPagerView();
	}
	
	private void setupSettingsPagerView() {
		// Ethernet, wifi, display, hdmi and sound point their up focus at settings_title, so
		// pressing up on any of these five tiles moves focus to the title.
		final FocusChildRelativeLayout mEthernet = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_ethernet);
		mEthernet.setNextFocusUpId(R.id.settings_title);
		initEthernet(mEthernet);
		final FocusChildRelativeLayout mWifi = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_wifi);
		mWifi.setNextFocusUpId(R.id.settings_title);
		initWifi(mWifi);
		final FocusChildRelativeLayout mDisplay = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_display);
		mDisplay.setNextFocusUpId(R.id.settings_title);
		initDisplay(mDisplay);
		
		final FocusChildRelativeLayout mHdmi = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_hdmi);
		mHdmi.setNextFocusUpId(R.id.settings_title);
		initHdmi(mHdmi);
		final FocusChildRelativeLayout mSound = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_sound);
		mSound.setNextFocusUpId(R.id.settings_title);
		initSound(mSound);
		
		// Date, advanced Wi-Fi, speed test, info and advanced set no up target, so pressing up on
		// them follows the default focus search.
		final FocusChildRelativeLayout mDate = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_date);
		initDateTime(mDate);
		final FocusChildRelativeLayout mAdvanced_WiFi = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_advanced_wifi);
		initAdvancedWifi(mAdvanced_WiFi);
		final FocusChildRelativeLayout mSpeedTest = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_speed_test);
		initSpeedTest(mSpeedTest);
		
		final FocusChildRelativeLayout mInfo = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_info);
		initInfo(mInfo);
		final FocusChildRelativeLayout mAdvanced = (FocusChildRelativeLayout)findViewById(R.id.focus_child_item_advanced);
		initAdvanced(mAdvanced);
		
		// The parent layout draws the focus highlight, using focus_shadow as its background with
		// both shadow border sizes set to zero.
		FocusRelativeLayout focus = (FocusRelativeLayout)findViewById(R.id.settings_layout);
		focus.setFocusViewBackground(R.drawable.focus_shadow);
		focus.setFocusViewShadwonBorderSize(0, 0);
	}
	
	/**
	 * All ten init methods share this shape. The first IntAndInt pairs the child view id
	 * item_imageview with an icon drawable, and the second pairs item_textview with a string
	 * resource. The Intent is handed to the info, and startActivity(FocusChildRelativeLayout)
	 * later reads it back through getIntent().
	 */
	private void initWifi(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.wifi_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_wifi_settings);
		
		final Intent intent = new Intent();
		
		// An explicit intent for an Activity class in this app, so no intent resolution is
		// involved.
		intent.setClass(this, WifiSettings.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Wifi onTouch.");
				// The cast throws ClassCastException if the view given to the callback is not a
				// FocusChildRelativeLayout. The cast is also what selects the tile overload of
				// startActivity rather than Activity.startActivity.
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Wifi onClick.");
				// The settings screen is started first, and the base callback's onClick runs
				// afterwards.
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Wifi hasFocus." + hasFocus);
				// Focus changes only log through the empty LOG and defer to the base callback.
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * Same structure as initWifi, with EthernetSettings as the target.
	 */
	private void initEthernet(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.ethernet_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_ethernet_settings);
		
		final Intent intent = new Intent();
		
		intent.setClass(this, EthernetSettings.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Ethernet onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Ethernet onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Ethernet hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * Same structure as initWifi, with SoundSettings as the target.
	 */
	private void initSound(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.sound_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_sound_settings);
		
		final Intent intent = new Intent();
		
		intent.setClass(this, SoundSettings.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Sound onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Sound onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Sound hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * Same structure as initWifi, with DateTimeSettings as the target.
	 */
	private void initDateTime(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.date_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_date_setting);
		
		final Intent intent = new Intent();
		
		intent.setClass(this, DateTimeSettings.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("DateTimeSettings onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("DateTimeSettings onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("DateTimeSettings hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * Same structure as initWifi, with DisplaySettings as the target.
	 */
	private void initDisplay(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.display_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_display_settings);
		
		final Intent intent = new Intent();
		
		intent.setClass(this, DisplaySettings.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Display onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Display onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Display hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * Same structure as initWifi, with HdmiSettings as the target.
	 */
	private void initHdmi(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.hdmi_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_hdmi_settings);
		
		final Intent intent = new Intent();
		
		intent.setClass(this, HdmiSettings.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Hdmi onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Hdmi onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Hdmi hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * Same structure as initWifi, with Advanced as the target.
	 */
	private void initAdvanced(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.advanced_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_advanced_settings);
		
		final Intent intent = new Intent();
		
		intent.setClass(this, Advanced.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Advanced onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Advanced onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Advanced hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * Same structure as initWifi, with Info as the target.
	 */
	private void initInfo(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.info_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_info_settings);
		
		final Intent intent = new Intent();
		
		intent.setClass(this, Info.class);
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Info onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Info onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Info hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * The Intent given to this info has no target set. Both callbacks here bypass
	 * startActivity(FocusChildRelativeLayout) and launch the intent that Utility.getIntent builds
	 * from the package name.
	 */
	private void initSpeedTest(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.speed_test_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.speed_test_title);
		
		final Intent intent = new Intent();
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("SpeedTest onTouch.");
				// Utility.getIntent is called on every press rather than once at setup, so the
				// result reflects what is installed at the moment of the press.
				Utility.startActivitySafe(Settings.this, Utility.getIntent(Settings.this, "org.zwanoo.android.speedtest"));
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("SpeedTest onClick.");
				Utility.startActivitySafe(Settings.this, Utility.getIntent(Settings.this, "org.zwanoo.android.speedtest"));
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("SpeedTest hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	private void initAdvancedWifi(final FocusChildRelativeLayout layout) {
		IntAndInt image = new IntAndInt(R.id.item_imageview, R.drawable.advanced_wifi_icon);
		IntAndInt text = new IntAndInt(R.id.item_textview, R.string.title_advanced_wifi_settings);
		
		// Targets the system Settings app's SubSettings activity directly. The two ":settings:"
		// extras name the fragment class for it to show and the title to display. The title string
		// is resolved when the tile is set up, not when it is pressed.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SubSettings"));
        intent.putExtra(":settings:show_fragment", "com.android.settings.wifi.WifiSettings");
        intent.putExtra(":settings:show_fragment_title", getString(R.string.title_advanced_wifi_settings));
		
		FocusChildRelativeLayoutInfo info = new FocusChildRelativeLayoutInfo(new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Advanced Wifi onTouch.");
				startActivity((FocusChildRelativeLayout)v);
				return true;
			}
			
			@Override
			public void onClick(View v) {
				LOG("Advanced Wifi onClick.");
				startActivity((FocusChildRelativeLayout)v);
				super.onClick(v);
			}
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Advanced Wifi hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
			}
		}, image, text, intent);
		
		layout.init(info);
	}
	
	/**
	 * instanceof is false for null, so a null tile is skipped, and a tile whose info is null
	 * launches nothing. Any non-null FocusChildRelativeLayout passes the type check.
	 */
	private void startActivity(final FocusChildRelativeLayout layout) {
		if (layout instanceof FocusChildRelativeLayout) {
			FocusChildRelativeLayoutInfo info = layout.getFocusChildRelativeLayoutInfo();
			if (info != null) {
				Utility.startActivitySafe(this, info.getIntent());
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LOG("onResume." + this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LOG("onPause." + this);
	}
	
	@Override
	protected void onDestroy() {
		// Uses Log.d rather than LOG, so unlike onResume and onPause this message is actually
		// written.
		Log.d(TAG, "onDestroy()." + this);
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String action = intent.getAction();
		if (Intent.ACTION_MAIN.equals(action)) {
			LOG("HOME");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
}
