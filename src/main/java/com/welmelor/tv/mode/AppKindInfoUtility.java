/*
 * Builds the launcher's shortcut grids. It queries every launchable activity, turns each one into
 * a row map, and registers the row's icon in IconCache. It then reads a line-based config in which
 * each line is a kind's shortcut head followed by flattened component names separated by ";", and
 * stores those names on the matching AppKindInfo. From those names it builds each kind's row list
 * and LocalAdapter. saveShortcut rewrites one head's line in that same config. The private list
 * builders read the static context that each load call stores at its start.
 */
package com.welmelor.tv.mode;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.util.Log;

import com.welmelor.tv.R;
import com.welmelor.tv.activity.CustomAppsActivity;
import com.welmelor.tv.utils.IconCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppKindInfoUtility {
	public static final String TAG = AppKindInfoUtility.class.getSimpleName();

	private static void LOG(String strLog) {
	}

	/**
	 * Known line heads, written as the lines of an empty config by saveShortcut. Matching is a
	 * case-sensitive prefix test, so "Music_shortcut:" must keep its lowercase s to match existing
	 * lines.
	 */
	public static String[] APPS_KINDS = new String[] {"Home_Shortcut:",//主页配置项目
			"Video_Shortcut:",//主页视频选项目
			"Music_shortcut:",//主页音乐选项目
			"Home_Add0_Shortcut:",
			"Home_Add1_Shortcut:",
			"Home_Add2_Shortcut:",
			"Home_Add3_Shortcut:",
			"Home_Add4_Shortcut:",
			"Home_Add5_Shortcut:",
			"Home_Add6_Shortcut:",
			};

	/*
	 * 需要进行加载的按键项目
	 * 第一个Video，第二个Apps，第三个Music
	 */
	public static String[] GRID_VIEW_ITEM = new String[]{"Video_Shortcut:",null,"Music_shortcut:"};

	/**
	 * Ordinal of MUSIC, which is 2 with the enum as declared; reordering or adding constants
	 * changes this value.
	 */
	public static final int MENU_NUM_MAX = E_MY_GRID_VIEW_ITEM.MUSIC.ordinal();//需要获取到菜单视觉的最大项数

	/**
	 * Stand-alone component used as the IconCache key and item_type of the "add" tile; it does not
	 * come from the package manager query.
	 */
	public static ComponentName sAddComponentName = new ComponentName("com.zk.add", "com.zk.add.cls");


	/**
	 * Set by each load call and read afterwards by loadShortcutList, loadAddShortcutList and
	 * getAddMap for resources and adapters.
	 */
	private static Context sContext = null;

	/**
	 * Invoked once at the end of a load call, on the calling thread, after every AppKindInfo has
	 * its map list and adapter; it is skipped when the load returns early on a null list.
	 */
	public static class AppKindInfoCallBack {
		public void onFinish() {}
	}

	public static enum E_MY_GRID_VIEW_ITEM {
		VIDEO,
		APPS,
		MUSIC
	}


	/**
	 * Builds one row map per launchable activity, fills each kind's name list from the config,
	 * then gives each kind its filtered rows and adapter before calling back.
	 */
	public static void loadApplications(ArrayList<AppKindInfo> appKindInfos, Context context, AppKindInfoCallBack callBack) {
		sContext = context;
		final List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
		apps.clear();


		PackageManager manager = context.getPackageManager();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);//查询所有拥有Intent-filter为（Action=ACTION_MAIN,Category=CATEGORY_LAUNCHER）的Activity
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		final List<ResolveInfo> lstResolveInfo = manager.queryIntentActivities(mainIntent, 0);
		// Sorting by display label fixes the row order, and so the order of any kind without a
		// shortcut head.
		Collections.sort(lstResolveInfo, new ResolveInfo.DisplayNameComparator(manager));//此处为跟据ResolveInfo的Label进行比较排序，而不是com进行比较排序
		// A null appKindInfos returns without calling callBack.
		if (appKindInfos == null || lstResolveInfo == null) {
			return;
		}
		for (int i = 0; i < appKindInfos.size(); i++) {
			LOG("loadApplications." + i + " " + appKindInfos.get(i).toString());
		}
		
		final int len = lstResolveInfo.size();
		for (int i = 0; i < len; i++) {
			final ApplicationInfo application = new ApplicationInfo();
			final ResolveInfo resolveInfo = lstResolveInfo.get(i);

			application.title = resolveInfo.loadLabel(manager);//actically is application's Label
			// The new-task and reset flags let the stored intent start the app from this
			// non-activity code.
			application.setActivity(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
			application.icon = resolveInfo.activityInfo.loadIcon(manager);

			// "item_type" and "item_symbol" both hold the component; only "item_symbol" is
			// compared with config names. A null "shortcutHead" and a "maxCount" of -1 mark a row
			// no kind has claimed yet.
			Map<String, Object> map = new HashMap<String, Object>();//map为一对一的数据关系，它没有存放字段数量的上限
			map.put("item_name", application.title.toString());
			map.put("file_path", application.intent);
			// A bundled drawable from parseItemIcon replaces the activity's own icon; -1 means
			// none is bundled.
			final int resId = parseItemIcon(application.componentName.getPackageName());
			map.put("item_type", application.componentName);
			if (resId != -1) {
				IconCache.add(application.componentName, context.getResources().getDrawable(resId));
			} else {
				IconCache.add(application.componentName, application.icon);
			}
			map.put("item_symbol", application.componentName);
			map.put("shortcutHead", null);
			map.put("maxCount", -1);
			apps.add(map);
			LOG(i + "." + application.componentName.flattenToString() + " path=" + application.intent);
			
		}

		// Must run before loadShortcutList, which reads the name lists this fills.
		loadCustomApps(appKindInfos);


		for (int i = 0; i < appKindInfos.size(); i++) {
			LOG("loadCustomApps." + i + " " + appKindInfos.get(i).toString());
		}

		loadShortcutList(apps, appKindInfos);

		for (int i = 0; i < appKindInfos.size(); i++) {
			LOG("loadShortcutList." + i + " " + appKindInfos.get(i).toString());
		}

		// callBack is dereferenced without a check, so callers must pass one.
		callBack.onFinish();
	}
	
	/**
	 * Uses the data-directory config if it exists. Otherwise it reads the system default and first
	 * copies it to the data path, so later saves edit a full copy. For each line, the first kind
	 * whose head is a prefix takes it. For example, "Video_Shortcut:a/b;c/d" gives ["a/b", "c/d"].
	 */
	private static void loadCustomApps(ArrayList<AppKindInfo> appKindInfos) {

		final File file = new File("/data/data/com.welmelor.tv/shortcut.cfg");
		final File default_file = new File("/system/etc/default_zk_tv_shortcut.cfg");
		String tmpStr = null;

		File tmpFile;
		if (file.exists()) {
			tmpFile = file;
		} else {
			tmpFile = default_file;
			getShortcutFromDefault("/system/etc/default_zk_tv_shortcut.cfg", "/data/data/com.welmelor.tv/shortcut.cfg");
		}
		
		// Any read failure, including a missing default file, is swallowed and leaves every name
		// list as it was.
		try {
			BufferedReader br = new BufferedReader(new FileReader(tmpFile));
			while (appKindInfos != null && (tmpStr = br.readLine()) != null) {
				LOG("readLine. " + tmpStr);
				for (int i = 0; i < appKindInfos.size(); i++) {
					final AppKindInfo appKindInfo = appKindInfos.get(i);
					if (appKindInfo.getShortcutHead() != null) {
						if (tmpStr.startsWith(appKindInfo.getShortcutHead())) {
							// replace removes every occurrence of the head text, not only the
							// leading one.
							tmpStr = tmpStr.replace(appKindInfo.getShortcutHead(), "");
							final String[] list = tmpStr.split(";");
							// An empty remainder splits into [""], a one-element list that matches
							// no component.
							if (list != null) {
								appKindInfo.setList(Arrays.asList(list));
							}
							break;
						} 
					}
				}
			}
			br.close();
		} catch (Exception e) {
		}
	}


	/**
	 * Maps known package names to bundled drawables, returning -1 when no override exists.
	 */
	private static int parseItemIcon(String packageName) {
		if (packageName.equals("com.fb.FileBrower")) {
			return R.drawable.ic_amlproviders;
		} else if (packageName.equals("com.amlogic.OOBE")) {
			return R.drawable.ic_amloobe;
		} else if (packageName.equals("com.android.browser")) {
			return R.drawable.ic_browser;
		} else if (packageName.equals("com.gsoft.appinstall")) {
			return R.drawable.ic_searchmodule;
		} else if (packageName.equals("com.farcore.videoplayer")) {
			return R.drawable.ic_video;
		} else if (packageName.equals("com.aml.settings")) {
			return R.drawable.ic_menu_start_conversation;
		} else if (packageName.equals("com.amlogic.mediacenter")) {
			return R.drawable.ic_pictures_120;
		} else if (packageName.equals("com.amlapp.update.otaupgrade")) {
			return R.drawable.ic_sidebar_settings;
		} else if (packageName.equals("com.android.gallery3d")) {
			return R.drawable.ic_video_library_wt;
		} else if (packageName.equals("com.amlogic.netfilebrowser")) {
			return R.drawable.ic_networkbrowser;
		} else if (packageName.equals("st.com.xiami")) {
			return R.drawable.ic_media_music;
		} else if (packageName.equals("com.android.providers.downloads.ui")) {
			return R.drawable.ic_download;
		} else if (packageName.equals("app.android.applicationxc")) {
			return R.drawable.ic_games_170;
		} else if (packageName.equals("com.example.airplay")) {
			return R.drawable.ic_airplay;
		} else if (packageName.equals("com.amlogic.miracast")) {
			return R.drawable.ic_miracast;
		} else if (packageName.equals("com.amlogic.PPPoE")) {
			return R.drawable.ic_pppoe;
		} else if (packageName.equals("com.android.service.remotecontrol")) {
			return R.drawable.ic_remotecontrol;
		} else if (packageName.equals("com.mbx.settingsmbox")) {
			return R.drawable.ic_boxconvs;
		} else if (packageName.equals("com.android.music")) {
			return R.drawable.ic_audio_120;
		} else {
			return -1;
		}
	}

	/**
	 * Copies the source line by line, so line endings become the platform newline. FileWriter
	 * truncates the destination, and the method returns silently if the source is missing.
	 */
	private static void getShortcutFromDefault(String srcPath, String desPath) {
		final File srcFile = new File(srcPath);
		final File desFile = new File(desPath);

		if (!srcFile.exists()) {
			return;
		}

		if (!desFile.exists()) {
			try {
				desFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			final BufferedReader br = new BufferedReader(new FileReader(srcFile));
			final List<String> list = new ArrayList<String>();
			String str;

			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			br.close();

			final BufferedWriter bw = new BufferedWriter(new FileWriter(desFile));

			for (int i = 0, ilen = list.size(); i < ilen; i++) {
				bw.write(list.get(i));
				bw.newLine();
			}
			bw.flush();	
			bw.close();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//用于主页的快捷配置项
	private static void loadShortcutList(List<Map<String, Object>> appsList, ArrayList<AppKindInfo> appKindInfos) {
		
		// For each headed kind, rows are collected in the order of its config names rather than
		// label order. Names with no installed match are skipped.
		for (int i = 0; i < appKindInfos.size(); i++) {
			final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();;
			final AppKindInfo appKindInfo = appKindInfos.get(i);
			final List<String> list = appKindInfo.getList();
			LocalAdapter localAdapter;
			if (appKindInfo.getShortcutHead() != null) {
				for (int j = 0; list != null && j < list.size(); j++) {
					if (appsList != null) {
						for (int k = 0, count = appsList.size(); k < count; k++) {
							Map<String, Object> map = appsList.get(k);
							// The row map is shared, not copied. If two kinds list the same
							// component, the row ends up with the later kind's head and maxCount
							// in both lists.
							if (((ComponentName)(map.get("item_symbol"))).flattenToString().equals(list.get(j))) {
								map.put("shortcutHead", appKindInfo.getShortcutHead());
								map.put("maxCount", appKindInfo.getMaxCount());
								mapList.add(map);
								break;
							}
						}
					}
				}
				// The "add" tile is appended after the matched rows, so it is always last.
				if (appKindInfo.hasAdd()) {
					mapList.add(getAddMap(sContext, appKindInfo.getShortcutHead(), appKindInfo.getMaxCount()));
				}
				
				appKindInfo.setMapList(mapList);
				localAdapter = new LocalAdapter(sContext, mapList, R.layout.custom_app_item, new String[] {"item_type",
					"item_name"}, new int[] { R.id.item_type, R.id.item_name});
			} else {
				// Kinds without a head show the whole app list, sharing the same list object.
				appKindInfo.setMapList(appsList);
				localAdapter = new LocalAdapter(sContext, appsList, R.layout.custom_app_item, new String[] {"item_type",
					"item_name"}, new int[] { R.id.item_type, R.id.item_name});
			}
			
			appKindInfo.setLocalAdapter(localAdapter);
		}
		
	}

	/**
	 * The tile has a null "file_path" and no "item_symbol" key, so it never matches a config name.
	 */
	private static Map<String, Object> getAddMap(Context context, String shortcutHead, int maxCount) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("item_name", context.getResources().getString(R.string.str_add));
		map.put("file_path", null);
		map.put("item_type", sAddComponentName);
		IconCache.add(sAddComponentName, context.getResources().getDrawable(R.drawable.ic_input_add));

		map.put("shortcutHead", shortcutHead);
		map.put("maxCount", maxCount);

		return map;
	}

	/**
	 * Reads the whole file, seeding it with APPS_KINDS when empty, and replaces every line
	 * starting with shortcutHead by str_apps; if none matched, str_apps is appended. str_apps
	 * becomes the entire line, so it must start with the head for loadCustomApps to find it again.
	 * For example, "Video_Shortcut:x/y" replaces "Video_Shortcut:a/b".
	 */
	public static void saveShortcut(String shortcutHead, String str_apps) {
		final File file = new File("/data/data/com.welmelor.tv/shortcut.cfg");

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {						
				Log.e(TAG, e.getMessage().toString());
			}
		}

		try {
			final BufferedReader br = new BufferedReader(new FileReader(file));
			final List<String> list = new ArrayList<String>();
			String tmpStr;

			while ((tmpStr = br.readLine()) != null) {
				list.add(tmpStr);
			}
			// Seeding an empty file gives every known head its own line.
			if (list.size() == 0) {
				for (int j = 0; j < APPS_KINDS.length; j++) {
					list.add(APPS_KINDS[j]);
				}
			}
			br.close();
			LOG("size." + list.size() + " str_apps." + str_apps);

			final BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			boolean writed = false; //如果没有配置项

			for (int i = 0, ilen = list.size(); i < ilen; i++) {						
				if (list.get(i).startsWith(shortcutHead)) {
					bw.write(str_apps);
					writed = true;
					LOG(" write " + str_apps);
				} else {
					bw.write(list.get(i));
					LOG(" write " + list.get(i));
				}
				bw.newLine();
			}
			if (!writed) {//如没新增新的快捷项，则新增一行
				bw.write(str_apps);
				LOG(" write " + str_apps);
				bw.newLine();
			}
			bw.flush();	
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same scan as loadApplications, but rows carry an unchecked "item_sel" drawable instead of
	 * "maxCount", and lists are built for selection by loadAddShortcutList.
	 */
	public static void loadAddApplications(ArrayList<AppKindInfo> appKindInfos, Context context, AppKindInfoCallBack callBack) {
		sContext = context;
		final List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
		apps.clear();


		PackageManager manager = context.getPackageManager();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);//查询所有拥有Intent-filter为（Action=ACTION_MAIN,Category=CATEGORY_LAUNCHER）的Activity
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		final List<ResolveInfo> lstResolveInfo = manager.queryIntentActivities(mainIntent, 0);
		Collections.sort(lstResolveInfo, new ResolveInfo.DisplayNameComparator(manager));//此处为跟据ResolveInfo的Label进行比较排序，而不是com进行比较排序
		if (appKindInfos == null || lstResolveInfo == null) {
			return;
		}
		for (int i = 0; i < appKindInfos.size(); i++) {
			LOG("loadAddApplications." + i + " " + appKindInfos.get(i).toString());
		}
		
		final int len = lstResolveInfo.size();
		for (int i = 0; i < len; i++) {
			final ApplicationInfo application = new ApplicationInfo();
			final ResolveInfo resolveInfo = lstResolveInfo.get(i);

			application.title = resolveInfo.loadLabel(manager);//actically is application's Label
			application.setActivity(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
			application.icon = resolveInfo.activityInfo.loadIcon(manager);

			Map<String, Object> map = new HashMap<String, Object>();//map为一对一的数据关系，它没有存放字段数量的上限
			map.put("item_name", application.title.toString());
			map.put("file_path", application.intent);
			final int resId = parseItemIcon(application.componentName.getPackageName());
			map.put("item_type", application.componentName);
			if (resId != -1) {
				IconCache.add(application.componentName, context.getResources().getDrawable(resId));
			} else {
				IconCache.add(application.componentName, application.icon);
			}
			map.put("item_symbol", application.componentName);
			map.put("shortcutHead", null);
			map.put("item_sel", R.drawable.ic_check_sel);
			apps.add(map);
			LOG(i + "." + application.componentName.flattenToString() + " path=" + application.intent);
			
		}

		loadCustomApps(appKindInfos);


		for (int i = 0; i < appKindInfos.size(); i++) {
			LOG("loadCustomApps." + i + " " + appKindInfos.get(i).toString());
		}

		loadAddShortcutList(apps, appKindInfos);

		for (int i = 0; i < appKindInfos.size(); i++) {
			LOG("loadAddShortcutList." + i + " " + appKindInfos.get(i).toString());
		}

		callBack.onFinish();
	}

	/**
	 * Unlike loadShortcutList, every installed app stays in label order; rows named in the kind's
	 * config get the checked drawable and the kind's head.
	 */
	private static void loadAddShortcutList(List<Map<String, Object>> appsList, ArrayList<AppKindInfo> appKindInfos) {
		
		for (int i = 0; i < appKindInfos.size(); i++) {
			final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();;
			final AppKindInfo appKindInfo = appKindInfos.get(i);
			final List<String> list = appKindInfo.getList();
			if (list != null) {
				if (appsList != null) {
					for (int k = 0, count = appsList.size(); k < count; k++) {
						Map<String, Object> map = appsList.get(k);
						// Scans the names from the end and stops at the first match; any match
						// gives the same result.
						for (int j = list.size() -1; j >= 0; j--) {
							if (((ComponentName)(map.get("item_symbol"))).flattenToString().equals(list.get(j))) {
								map.put("shortcutHead", appKindInfo.getShortcutHead());
								map.put("item_sel", R.drawable.ic_check_true);
								break;
							}
						}
						// Row maps are shared across kinds, so a row checked for one kind also
						// shows checked in later kinds' lists.
						mapList.add(map);
					}
				}
				
				appKindInfo.setMapList(mapList);
			} else {
				// A kind with no name list gets the unmarked full list.
				appKindInfo.setMapList(appsList);
			}			
			// Uses the layout with an extra selection column, bound to "item_sel".
			final LocalAdapter localAdapter = new LocalAdapter(sContext, appKindInfo.getMapList(), R.layout.custom_app_item1, new String[] {"item_type",
					"item_name", "item_sel"}, new int[] { R.id.item_type, R.id.item_name, R.id.item_sel});
			appKindInfo.setLocalAdapter(localAdapter);
		}
		
	}

	/**
	 * Passes the anchor rectangle, widened by 10 pixels above and below, plus the head and counts,
	 * to CustomAppsActivity for a result. Callers must match request code 0xff01 in
	 * onActivityResult.
	 */
	public static void setPopWindow(final Activity activity, final Rect rect, final String shortcutHead, final int shortcutMaxCount, final int shortcutCount) {

		final Intent intent = new Intent();
		final int verticalPadding = 10;

		intent.putExtra("top", rect.top - verticalPadding);
		intent.putExtra("bottom", rect.bottom + verticalPadding);
		intent.putExtra("left", rect.left);
		intent.putExtra("right", rect.right);
		
		intent.putExtra("shortcutHead", shortcutHead);
		intent.putExtra("shortcutMaxCount", shortcutMaxCount);
		intent.putExtra("shortcutCount", shortcutCount);
		intent.setClass(activity, CustomAppsActivity.class);
		activity.startActivityForResult(intent, 0xff01);//request code

	}
	
}
