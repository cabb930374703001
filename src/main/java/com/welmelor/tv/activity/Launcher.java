/*
 * Runs a full-screen home screen with seven app tiles, a row of fixed shortcut buttons and a video
 * advert strip. setupLauncherPagerView builds one AppKindInfo per tile, and loadApplications asks
 * AppKindInfoUtility to fill them, then binds each tile to its first saved entry or leaves it
 * empty. The flags mAppChanged and mMenuPressed are shared by the tile key handler, the package
 * receiver and onActivityResult. A reload only rebinds tiles while mAppChanged is set. Pressing
 * MENU and then center or enter on a bound tile saves its shortcut and reloads, and package
 * installs, removals and changes trigger the same reload.
 */
package com.welmelor.tv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.AppKindInfo;
import com.welmelor.tv.mode.AppKindInfoUtility;
import com.welmelor.tv.mode.FocusChildRelativeLayoutInfo;
import com.welmelor.tv.mode.IntAndDrawable;
import com.welmelor.tv.mode.IntAndInt;
import com.welmelor.tv.mode.IntAndString;
import com.welmelor.tv.mode.VadsBmpAndStrInfo;
import com.welmelor.tv.utils.IconCache;
import com.welmelor.tv.utils.Utility;
import com.welmelor.tv.utils.WebUtility;
import com.welmelor.tv.view.FocusChildRelativeLayout;
import com.welmelor.tv.view.FocusRelativeLayout;
import com.welmelor.tv.view.VideoAdvContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Launcher extends Activity {
	public static final String TAG = Launcher.class.getSimpleName();

	// Debug logging is disabled.
	private void LOG(String log) {
	}

	private ImageButton imgall_app;
	private ImageButton img_brower;
	private ImageButton imgSetting;
	private ImageButton imgFileManager;

	/**
	 * URL of the advert clicked last; the click listener sets it and onActivityResult reports it
	 * back to the container once playback returns RESULT_OK.
	 */
	private String mPlayingUrl;

	ArrayList<View> mViewList = new ArrayList<View>();

	private VideoAdvContainer mVideoAdvContainer;
	/**
	 * One entry per home tile, in the fixed order built by setupLauncherPagerView;
	 * loadApplications walks this list by index to rebind each tile's view.
	 */
	private ArrayList<AppKindInfo> mAppKindInfos;
	private FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack mFocusChildRelativeLayoutCallBack;
	/**
	 * Set when MENU is pressed on a bound tile and cleared by any other key or by a reload; while
	 * set, center or enter on that tile saves its shortcut instead of launching.
	 */
	private boolean mMenuPressed;
	/**
	 * Gate for the reload callback: onFinish rebinds tiles only while this is true and then clears
	 * it, so each reload must set it first.
	 */
	private boolean mAppChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Ethernet MAC address equals this fixed value the device is rebooted before any
		// view is built; any other address, or a null return, falls through, because
		// equalsIgnoreCase on a literal returns false for null.
		if ("00:15:18:01:81:31".equalsIgnoreCase(WebUtility.getMacAddress(this, ConnectivityManager.TYPE_ETHERNET))) {
			((PowerManager) this.getSystemService(Context.POWER_SERVICE))
					.reboot("MacAddress error!!!");
		}
		// Window features must be requested before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.launcher_main);

		// Views and mAppKindInfos are built before the package receiver is registered, so a
		// broadcast can never reach loadApplications with a null list.
		setupView();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of these actions.
		filter.addDataScheme("package");
		// Released in onDestroy, as Apps does with its twin.
		registerReceiver(appReceiver, filter);
		Log.d(TAG, "onCreate()." + this);
	}

	private void setupView() {
		setupLauncherPagerView(null);
		setupLauncherBtView(null);
		mVideoAdvContainer = (VideoAdvContainer) findViewById(R.id.video_adv);
		// A click stores the advert's string as mPlayingUrl and opens SurfaceViewPlay with it as
		// "video_path"; request code 65282 is matched in onActivityResult to mark that URL as
		// played.
		mVideoAdvContainer.setListener(new VideoAdvContainer.VideoBmpAndStrContainerListener() {

			@Override
			public void OnClickOfBmpAndStrListener(VadsBmpAndStrInfo bmpAndStrInfo, int position) {
				mPlayingUrl = bmpAndStrInfo.getString();
				Intent intent = new Intent(Launcher.this, SurfaceViewPlay.class);
				intent.putExtra("video_path", mPlayingUrl);
				startActivityForResult(intent, 65282);
			}
		});
	}

	/**
	 * Wires the four fixed buttons: all-apps opens Apps with the APPS ordinal as "menu_num",
	 * settings opens Settings, and browser and file manager resolve a package intent through
	 * Utility and start it with Utility.startActivitySafe.
	 */
	private void setupLauncherBtView(View layout) {
		imgall_app = (ImageButton) findViewById(R.id.imgall_app);
		imgall_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("menu_num",
						AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal());
				intent.setComponent(new ComponentName(Launcher.this,
						Apps.class));
				startActivity(intent);
			}
		});
		img_brower = (ImageButton) findViewById(R.id.img_browser);
		img_brower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = Utility.getIntent(Launcher.this,
						"com.android.chrome");
				// NEW_TASK starts the external package in its own task rather than on this
				// launcher's stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.startActivitySafe(Launcher.this, intent);
			}
		});
		imgSetting = (ImageButton) findViewById(R.id.img_settings);
		imgSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Launcher.this, Settings.class);
				Launcher.this.startActivity(intent);
			}
		});
		imgFileManager = (ImageButton) findViewById(R.id.img_file_manager);
		imgFileManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = Utility.getIntent(Launcher.this,
						"com.droidlogic.FileBrower");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.startActivitySafe(Launcher.this, intent);
			}
		});
	}

	/**
	 * Builds the seven tile descriptors, one shared callback for all tiles, and the first tile
	 * load; the layout argument is not read.
	 */
	private void setupLauncherPagerView(View layout) {
		mAppKindInfos = new ArrayList<AppKindInfo>();
		mAppKindInfos.add(initHomeAdd0((FocusChildRelativeLayout) findViewById(R.id.home_app)));
		mAppKindInfos.add(initHomeAdd1((FocusChildRelativeLayout) findViewById(R.id.home_store)));
		mAppKindInfos.add(initHomeAdd2((FocusChildRelativeLayout) findViewById(R.id.home_settings)));
		mAppKindInfos.add(initHomeAdd3((FocusChildRelativeLayout) findViewById(R.id.home_media)));
		mAppKindInfos.add(initHomeAdd4((FocusChildRelativeLayout) findViewById(R.id.home_filemanager)));
		mAppKindInfos.add(initHomeAdd5((FocusChildRelativeLayout) findViewById(R.id.home_tvapp)));
		mAppKindInfos.add(initHomeAdd6((FocusChildRelativeLayout) findViewById(R.id.home_screenshot)));
		mFocusChildRelativeLayoutCallBack = new FocusChildRelativeLayoutInfo.FocusChildRelativeLayoutCallBack() {

			// Shows the item_count view only while the tile is focused and bound to an intent, so
			// empty tiles never show it.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LOG("Add hasFocus." + hasFocus);
				super.onFocusChange(v, hasFocus);
				TextView titleAllCount = (TextView) v.findViewById(R.id.item_count);
				FocusChildRelativeLayout launcherPagerRelativeLayout = (FocusChildRelativeLayout) v;
				boolean hasIntent = launcherPagerRelativeLayout.getFocusChildRelativeLayoutInfo().getIntent() != null;
				titleAllCount.setVisibility(hasFocus && hasIntent ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG("Add onTouch." + ((FocusChildRelativeLayout) v).getFocusChildRelativeLayoutInfo().toString());
				startActivityOffAdd((FocusChildRelativeLayout) v);
				return true;
			}

			@Override
			public void onClick(View v) {
				LOG("Add onClick." + ((FocusChildRelativeLayout) v).getFocusChildRelativeLayoutInfo().toString());
				startActivityOffAdd((FocusChildRelativeLayout) v);
				super.onClick(v);

			}

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LOG("Add onKey." + keyCode + " mMenuPressed." + mMenuPressed);
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (mMenuPressed) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							FocusChildRelativeLayoutInfo flayout = ((FocusChildRelativeLayout) v).getFocusChildRelativeLayoutInfo();
							AppKindInfoUtility
									.saveShortcut(flayout.getAppKindInfo().getShortcutHead(), flayout.getAppKindInfo().getShortcutHead());
							mAppChanged = true;
							// Reloads in update mode so the saved shortcut shows on the existing
							// tile views.
							loadApplications(true);
							v.findViewById(R.id.item_img_menu).setVisibility(View.INVISIBLE);
						}
						return true;
					} else {
						return false;
					}
				// MENU arms save mode and shows the menu marker only on a tile with an intent; it
				// is not consumed, since the method falls through to return false.
				case KeyEvent.KEYCODE_MENU:
					FocusChildRelativeLayout clayout = (FocusChildRelativeLayout) v;
					boolean hasIntent = clayout.getFocusChildRelativeLayoutInfo().getIntent() != null;
					if (hasIntent) {
						mMenuPressed = true;
						v.findViewById(R.id.item_img_menu).setVisibility(View.VISIBLE);
					}
					break;
				default:
					// Any other key, such as a D-pad move, disarms save mode and hides the marker.
					mMenuPressed = false;
					v.findViewById(R.id.item_img_menu).setVisibility(View.INVISIBLE);
					break;
				}
				return false;
			}
		};
		// Must be true before the first load, or onFinish would skip binding and the tiles would
		// never be initialised.
		mAppChanged = true;
		// false selects view.init for this first binding; later reloads pass true and use
		// view.update.
		loadApplications(false);
		// The centre date/time block gets its own focus background with a zero shadow border.
		FocusRelativeLayout focusRelativeLayout = (FocusRelativeLayout) findViewById(R.id.center_date_time);
		focusRelativeLayout.setFocusViewBackground(R.drawable.center_weather_focus);
		focusRelativeLayout.setFocusViewShadwonBorderSize(0, 0);
	}

	/**
	 * Describes one home tile: view ids paired with placeholder drawables and strings, room for a
	 * single shortcut (maxCount 1), no menu, and a prefix that keys this tile's saved shortcut;
	 * the trailing four constructor arguments are null.
	 */
	private AppKindInfo initHomeAdd0(View layout) {
		IntAndInt titleIcon = new IntAndInt(R.id.item_img, R.drawable.none_icon_60px);
		IntAndInt titleDesc = new IntAndInt(R.id.item_title, R.string.none_title);
		IntAndInt titleCount = new IntAndInt(R.id.item_img_count, R.drawable.none_count_60px);
		IntAndInt titleAllCount = new IntAndInt(R.id.item_count, R.string.none_title_count);
		int maxCount = 1;
		boolean hasMenu = false;
		String shortcutHead = "Home_Add0_Shortcut:";
		return new AppKindInfo(titleIcon, titleDesc, titleCount, titleAllCount, maxCount, hasMenu,
				layout, shortcutHead, null, null, null, null);
	}

	/**
	 * Same as initHomeAdd0 except for the shortcut prefix.
	 */
	private AppKindInfo initHomeAdd1(View layout) {
		IntAndInt titleIcon = new IntAndInt(R.id.item_img, R.drawable.none_icon_60px);
		IntAndInt titleDesc = new IntAndInt(R.id.item_title, R.string.none_title);
		IntAndInt titleCount = new IntAndInt(R.id.item_img_count, R.drawable.none_count_60px);
		IntAndInt titleAllCount = new IntAndInt(R.id.item_count, R.string.none_title_count);
		int maxCount = 1;
		boolean hasMenu = false;
		String shortcutHead = "Home_Add1_Shortcut:";
		return new AppKindInfo(titleIcon, titleDesc, titleCount, titleAllCount, maxCount, hasMenu,
				layout, shortcutHead, null, null, null, null);
	}

	/**
	 * Same as initHomeAdd0 except for the shortcut prefix.
	 */
	private AppKindInfo initHomeAdd2(View layout) {
		IntAndInt titleIcon = new IntAndInt(R.id.item_img, R.drawable.none_icon_60px);
		IntAndInt titleDesc = new IntAndInt(R.id.item_title, R.string.none_title);
		IntAndInt titleCount = new IntAndInt(R.id.item_img_count, R.drawable.none_count_60px);
		IntAndInt titleAllCount = new IntAndInt(R.id.item_count, R.string.none_title_count);
		int maxCount = 1;
		boolean hasMenu = false;
		String shortcutHead = "Home_Add2_Shortcut:";
		return new AppKindInfo(titleIcon, titleDesc, titleCount, titleAllCount, maxCount, hasMenu,
				layout, shortcutHead, null, null, null, null);
	}

	/**
	 * Same as initHomeAdd0 except for the shortcut prefix.
	 */
	private AppKindInfo initHomeAdd3(View layout) {
		IntAndInt titleIcon = new IntAndInt(R.id.item_img, R.drawable.none_icon_60px);
		IntAndInt titleDesc = new IntAndInt(R.id.item_title, R.string.none_title);
		IntAndInt titleCount = new IntAndInt(R.id.item_img_count, R.drawable.none_count_60px);
		IntAndInt titleAllCount = new IntAndInt(R.id.item_count, R.string.none_title_count);
		int maxCount = 1;
		boolean hasMenu = false;
		String shortcutHead = "Home_Add3_Shortcut:";
		return new AppKindInfo(titleIcon, titleDesc, titleCount, titleAllCount, maxCount, hasMenu,
				layout, shortcutHead, null, null, null, null);
	}

	/**
	 * Same as initHomeAdd0 except for the shortcut prefix.
	 */
	private AppKindInfo initHomeAdd4(View layout) {
		IntAndInt titleIcon = new IntAndInt(R.id.item_img, R.drawable.none_icon_60px);
		IntAndInt titleDesc = new IntAndInt(R.id.item_title, R.string.none_title);
		IntAndInt titleCount = new IntAndInt(R.id.item_img_count, R.drawable.none_count_60px);
		IntAndInt titleAllCount = new IntAndInt(R.id.item_count, R.string.none_title_count);
		int maxCount = 1;
		boolean hasMenu = false;
		String shortcutHead = "Home_Add4_Shortcut:";
		return new AppKindInfo(titleIcon, titleDesc, titleCount, titleAllCount, maxCount, hasMenu,
				layout, shortcutHead, null, null, null, null);
	}

	/**
	 * Same as initHomeAdd0 except for the shortcut prefix.
	 */
	private AppKindInfo initHomeAdd5(View layout) {
		IntAndInt titleIcon = new IntAndInt(R.id.item_img, R.drawable.none_icon_60px);
		IntAndInt titleDesc = new IntAndInt(R.id.item_title, R.string.none_title);
		IntAndInt titleCount = new IntAndInt(R.id.item_img_count, R.drawable.none_count_60px);
		IntAndInt titleAllCount = new IntAndInt(R.id.item_count, R.string.none_title_count);
		int maxCount = 1;
		boolean hasMenu = false;
		String shortcutHead = "Home_Add5_Shortcut:";
		return new AppKindInfo(titleIcon, titleDesc, titleCount, titleAllCount, maxCount, hasMenu,
				layout, shortcutHead, null, null, null, null);
	}

	/**
	 * Same as initHomeAdd0 except for the shortcut prefix.
	 */
	private AppKindInfo initHomeAdd6(View layout) {
		IntAndInt titleIcon = new IntAndInt(R.id.item_img, R.drawable.none_icon_60px);
		IntAndInt titleDesc = new IntAndInt(R.id.item_title, R.string.none_title);
		IntAndInt titleCount = new IntAndInt(R.id.item_img_count, R.drawable.none_count_60px);
		IntAndInt titleAllCount = new IntAndInt(R.id.item_count, R.string.none_title_count);
		int maxCount = 1;
		boolean hasMenu = false;
		String shortcutHead = "Home_Add6_Shortcut:";
		return new AppKindInfo(titleIcon, titleDesc, titleCount, titleAllCount, maxCount, hasMenu,
				layout, shortcutHead, null, null, null, null);
	}

	/**
	 * A bound tile launches its intent; an empty tile opens the shortcut picker anchored at the
	 * tile's on-screen rectangle, passing the tile's prefix, its maxCount (1 here) and 0.
	 */
	private void startActivityOffAdd(FocusChildRelativeLayout v) {
		if (v instanceof FocusChildRelativeLayout) {
			FocusChildRelativeLayoutInfo focusChildRelativeLayoutInfo = v.getFocusChildRelativeLayoutInfo();
			if (focusChildRelativeLayoutInfo != null) {
				if (focusChildRelativeLayoutInfo.getIntent() != null) {
					Utility.startActivitySafe(Launcher.this, focusChildRelativeLayoutInfo.getIntent());
				} else {
					Rect rect = new Rect();
					v.getGlobalVisibleRect(rect);
					AppKindInfoUtility.setPopWindow(Launcher.this, rect, focusChildRelativeLayoutInfo
							.getAppKindInfo().getShortcutHead(), focusChildRelativeLayoutInfo.getAppKindInfo().getMaxCount(), 0);
				}
			}
		}
	}

	/**
	 * isLaunching false binds views with init and true rebinds them with update; the caller sets
	 * mAppChanged beforehand, because onFinish does nothing without it.
	 */
	private void loadApplications(boolean isLaunching) {
		AppKindInfoUtility.loadApplications(mAppKindInfos, this, new AppKindInfoUtility.AppKindInfoCallBack() {
			@Override
			public void onFinish() {
				super.onFinish();
				LOG("mFocusChildRelativeLayoutCallBack. " + mFocusChildRelativeLayoutCallBack + " mAppChanged."
						+ mAppChanged);
				if (mAppChanged) {
					mAppChanged = false;
					// A reload also disarms save mode, since the tile it applied to may now show
					// different content.
					mMenuPressed = false;
					for (int i = 0; i < mAppKindInfos.size(); i++) {
						AppKindInfo appKindInfo = mAppKindInfos.get(i);
						LOG("appKindInfo." + i + ". " + appKindInfo.toString());
						final List<Map<String, Object>> entries = appKindInfo.getMapList();
						FocusChildRelativeLayout view = (FocusChildRelativeLayout) appKindInfo.getView();
						// Only the first entry is used, so with maxCount 1 a tile shows at most
						// one app; an entry's "file_path" holds the launch Intent, "item_type" the
						// ComponentName for the icon cache, and "item_name" the title.
						if (entries != null && 1 <= entries.size()) {
							Map<String, Object> entry = entries.get(0);
							Intent intent = (Intent) entry.get("file_path");
							ComponentName componentName = (ComponentName) entry.get("item_type");
							IntAndDrawable titleCount = new IntAndDrawable(appKindInfo.getTitleCount().resId,
									IconCache.get(componentName));
							IntAndString titleDesc = new IntAndString(appKindInfo.getTitleDesc().resId,
									(String) entry.get("item_name"));
							if (!isLaunching) {
								// The description slot is null here and titleDesc carries the
								// app's name instead.
								view.init(new FocusChildRelativeLayoutInfo(mFocusChildRelativeLayoutCallBack, appKindInfo
										.getTitleIcon(), null, intent, appKindInfo.getTitleCount(), appKindInfo
										.getTitleAllCount(), titleCount, titleDesc, appKindInfo));
							} else {
								view.update(new FocusChildRelativeLayoutInfo(mFocusChildRelativeLayoutCallBack, appKindInfo
										.getTitleIcon(), null, intent, appKindInfo.getTitleCount(), appKindInfo
										.getTitleAllCount(), titleCount, titleDesc, appKindInfo));
							}
						} else {
							// No saved entry: the tile keeps its placeholder description and has a
							// null intent, which makes clicks open the picker and hides item_count
							// on focus.
							if (!isLaunching) {
								view.init(new FocusChildRelativeLayoutInfo(mFocusChildRelativeLayoutCallBack, appKindInfo
										.getTitleIcon(), appKindInfo.getTitleDesc(), null, appKindInfo
										.getTitleCount(), appKindInfo.getTitleAllCount(), null, null, appKindInfo));
							} else {
								view.update(new FocusChildRelativeLayoutInfo(mFocusChildRelativeLayoutCallBack, appKindInfo
										.getTitleIcon(), appKindInfo.getTitleDesc(), null, appKindInfo
										.getTitleCount(), appKindInfo.getTitleAllCount(), null, null, appKindInfo));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Any add, remove or change of a package forces a full tile reload in update mode, so a tile
	 * whose app was removed or changed is rebound.
	 */
	private BroadcastReceiver appReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				final String packageName = intent.getData().getSchemeSpecificPart();
				final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

				// An empty package name ends handling with no reload.
				if (packageName == null || packageName.length() == 0) {
					// they sent us a bad intent
					return;
				}

				mAppChanged = true;
				loadApplications(true);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LOG("resultCode." + resultCode + " requestCode." + requestCode);
		// Only RESULT_OK is handled; other result codes leave state unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 65281:
				// The caller's "appChanged" extra decides whether tiles reload, defaulting to
				// false when absent.
				mAppChanged = data.getBooleanExtra("appChanged", false);
				LOG("App changed." + mAppChanged);
				if (mAppChanged) {
					loadApplications(true);
				}
				break;
			case 65282:
				if (mVideoAdvContainer != null) {
					mVideoAdvContainer.playedOfUrl(mPlayingUrl);
				}

			default:
				break;
			}

		default:
			break;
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
		Log.d(TAG, "onDestroy()." + this);
		unregisterReceiver(appReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A HOME press arrives here as ACTION_MAIN while the activity is already running; only
		// logging follows.
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			LOG("HOME");
		}
		"com.welmelor.settings".equals(intent.getAction());
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// BACK is consumed so the home screen cannot be closed with it; every other key goes on to
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_WINDOW:
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
