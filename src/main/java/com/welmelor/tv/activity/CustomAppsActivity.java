/*
 * Shows a full-screen grid of apps whose selection builds the list of shortcut apps stored under
 * one shortcut head, and animates in from the on-screen bounds of a view passed in the launching
 * intent. onCreate reads those bounds and the shortcut head, count and limit, then has
 * AppKindInfoUtility.loadAddApplications fill one AppKindInfo; its onFinish callback records the
 * starting list, sets the grid adapter and calls setViewPosition to start the entry animation.
 * Grid taps append or remove flattened component names in mChangedApps and adjust mShortcutCount.
 * Back plays exitTransAnim, whose listener saves the list only if it changed and finishes with an
 * "appChanged" result.
 */
package com.welmelor.tv.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.AppKindInfo;
import com.welmelor.tv.mode.AppKindInfoUtility;
import com.welmelor.tv.mode.LocalAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomAppsActivity extends Activity {
	public final static String TAG = CustomAppsActivity.class.getSimpleName();
	
	private ImageView img_screen_shot = null;
	private ImageView img_screen_shot_keep = null;
	private ImageView img_dim = null;
	private GridView gv = null;
	private Context mContext = null;
	private String mShortcutHead;
	/**
	 * A value of -1 turns off the limit check in the click handler.
	 */
	private int mShortcutMaxCount = -1;
	private int mShortcutCount = 0;
	/**
	 * The list as loaded, as head + "name;" per app; stays null when the loaded list is empty or
	 * null.
	 */
	private String mInitApps;
	/**
	 * The list as edited, in the same format as mInitApps; the exit listener saves it only when it
	 * differs from mInitApps.
	 */
	private String mChangedApps;
	private ArrayList<AppKindInfo> mAppKindInfos;
	private TranslateAnimation exitTransAnim;
	/**
	 * Set on every tap; the exit listener clears it unless the edited string really differs from
	 * the loaded one.
	 */
	private boolean mAppChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Screen bounds of the view that launched this screen, used by setViewPosition to place
		// and slide the screenshot.
		Bundle bundle = getIntent().getExtras();
		int top = bundle.getInt("top");
		int bottom = bundle.getInt("bottom");
		int left = bundle.getInt("left");
		int right = bundle.getInt("right");

		mShortcutHead = bundle.getString("shortcutHead");
		mShortcutCount = bundle.getInt("shortcutCount");
		mShortcutMaxCount = bundle.getInt("shortcutMaxCount");

		// 没有传入shortcutHead时取消并结束
		if (mShortcutHead == null) {
			setResult(RESULT_CANCELED);
			finish();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_customapps);

		gv = (GridView) findViewById(R.id.gv);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);

				mAppChanged = true;
				ComponentName symbol = (ComponentName) map.get("item_symbol");

				// Selection state lives in each row map's "item_sel" drawable id, as loadAddApplications
				// sets it. ic_check_sel means this tap adds the component; anything else removes it.
				if (map.get("item_sel").equals(R.drawable.ic_check_sel)) {

					//快捷应用个数超出限制，不能添加
					if( (-1!=mShortcutMaxCount) && (mShortcutCount >= mShortcutMaxCount) )
					{
						String tip = mContext.getResources().getString(R.string.shortapp_full);
						Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The edit string is the head followed by each flattened component and a ';'
					// terminator, e.g. head + "a/.B;" + "c/.D;". Removal strips "name;" after the head
					// or a ';', so every entry must keep its trailing ';'.
					if (mChangedApps == null) {
						mChangedApps = mShortcutHead + symbol.flattenToString()
								+ ";";
					} else {

						mChangedApps = mChangedApps + symbol.flattenToString()
								+ ";";
					}

					map.put("item_sel", R.drawable.ic_check_true);

					updateView();
					mShortcutCount++;
				} else {

					//快捷应用删除，添加个数会更新
					mChangedApps = mChangedApps.replace(";" + symbol.flattenToString() + ";", ";")
							.replace(mShortcutHead + symbol.flattenToString() + ";", mShortcutHead);

					map.put("item_sel", R.drawable.ic_check_sel);

					updateView();
					mShortcutCount--;
				}

			}
		});

		mContext = this;

		img_screen_shot = (ImageView) findViewById(R.id.img_screenshot);
		img_screen_shot_keep = (ImageView) findViewById(R.id.img_screenshot_keep);
		img_dim = (ImageView) findViewById(R.id.img_dim);

		// A single AppKindInfo carries the limit and head; loadAddApplications fills its adapter
		// and list, then calls onFinish.
		mAppKindInfos = new ArrayList<AppKindInfo>(1);
		mAppKindInfos.add(new AppKindInfo(null, null, null, null,
				mShortcutMaxCount, false, null, mShortcutHead, null, null,
				null, null));

		AppKindInfoUtility.loadAddApplications(mAppKindInfos,
				CustomAppsActivity.this, new AppKindInfoUtility.AppKindInfoCallBack() {

					// 创建Adapter
					@Override
					public void onFinish() {
						super.onFinish();
						LocalAdapter adapter = mAppKindInfos.get(0)
								.getLocalAdapter();

						List<String> tempApp = mAppKindInfos.get(0).getList();

						// The list ["a/.B", "c/.D"] becomes head + "a/.B;c/.D;". An empty or null
						// list leaves mInitApps null, so the first tap starts mChangedApps from
						// the head.
						for (int i = 0; (tempApp != null) && i < tempApp.size(); i++) {
							if (i == 0) {
								mInitApps = mShortcutHead + tempApp.get(i) + ";";
							} else {
								mInitApps = mInitApps + tempApp.get(i) + ";";
							}
						}

						//初始化加载好的APP不需要存一次，只存用户修改过的
						if (mInitApps != null) {
							// Edits start from the loaded list, so the exit listener's comparison
							// with mInitApps detects only user changes.
							mChangedApps = mInitApps;
						}

						// Positioning and the entry animation run only after the list has loaded,
						// inside this callback.
						gv.setAdapter(adapter);

						// 计算图片要移动的位置
						setViewPosition(top, bottom, left, right);
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 返回按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here; the activity finishes only when exitTransAnim ends, in
		// exitAnimationListener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			img_screen_shot.bringToFront();
			img_dim.setVisibility(View.INVISIBLE);
			img_screen_shot.startAnimation(exitTransAnim);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void updateView() {
		((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();
	}

	// 根据选中view的位置设置截图和列表的位置，并启动进入动画
	@SuppressWarnings("deprecation")
	private void setViewPosition(int top, int bottom, int left, int right) {

		// Horizontal midpoint of the source view, e.g. left 100 and right 300 give 200.
		int x_center = left + (right - left) / 2;
		TranslateAnimation animation;

		// A view ending below y 359 sends the screenshot to y 0 and slides it up 510 pixels
		// (direction 0). Otherwise the screenshot is placed at the view's bottom and slides down
		// 510 (direction 1).
		if (bottom > 359) {
			AbsoluteLayout.LayoutParams ivViewLayPa = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			ivViewLayPa.y = 0;
			img_screen_shot.setLayoutParams(ivViewLayPa);

			animation = new TranslateAnimation(0, 0, 0, -510);
			animation.setDuration(500);

			// The exit animation reverses the entry slide over 300 ms instead of 500.
			exitTransAnim = new TranslateAnimation(0, 0, -510, 0);
			exitTransAnim.setDuration(300);

			AbsoluteLayout.LayoutParams gvViewLayPa = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			gvViewLayPa.height = 510;
			// Centers the 510-pixel-high grid, e.g. a 1080-pixel-high screen gives (1080 - 510) /
			// 2 = 285.
			gvViewLayPa.y = (this.getResources().getDisplayMetrics().heightPixels - 510) / 2;

			gv.setLayoutParams(gvViewLayPa);

			animation.setAnimationListener(new MyAnimationListener(
					gvViewLayPa.y, x_center, 0));

		} else {

			AbsoluteLayout.LayoutParams ivViewLayPa = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			ivViewLayPa.y = bottom;
			img_screen_shot.setLayoutParams(ivViewLayPa);

			animation = new TranslateAnimation(0, 0, 0, 510);
			animation.setDuration(500);

			exitTransAnim = new TranslateAnimation(0, 0, 510, 0);
			exitTransAnim.setDuration(300);

			AbsoluteLayout.LayoutParams gvViewLayPa = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
			gvViewLayPa.y = (this.getResources().getDisplayMetrics().heightPixels - 510) / 2;
			gvViewLayPa.height = 510;
			gv.setLayoutParams(gvViewLayPa);

			animation.setAnimationListener(new MyAnimationListener(
					gvViewLayPa.y, x_center, 1));
		}

		// Both branches share the same exit listener, so back always leads to the save check and
		// finish.
		exitTransAnim.setAnimationListener(new exitAnimationListener());

		img_screen_shot.startAnimation(animation);
	}

	private class exitAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			img_screen_shot.setVisibility(View.VISIBLE);
			// 快捷键有变化才保存
			boolean appChanged = mChangedApps != null
					&& !mChangedApps.equals(mInitApps);
			if (mAppChanged && mShortcutHead != null && mChangedApps != null
					&& appChanged) {
				mAppChanged = true;
				AppKindInfoUtility.saveShortcut(mShortcutHead, mChangedApps);// 存储修改后的快捷设置

			}

			else {
				mAppChanged = false;
			}
			
			// The launching intent is returned as the result, with the "appChanged" flag added.
			Intent data = getIntent();
			data.putExtra("appChanged", mAppChanged);
			setResult(RESULT_OK,data);
			finish();
		}
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	private class MyAnimationListener implements Animation.AnimationListener {
		/**
		 * The grid's top y, used to place the kept screenshot below the grid.
		 */
		private int mTop;
		private int arrow_x_center;
		/**
		 * 0 when the entry slide went up, 1 when it went down, as set by setViewPosition.
		 */
		private int up_or_down;

		public MyAnimationListener(int top, int x_center, int value) {
			this.mTop = top;
			this.up_or_down = value;
			this.arrow_x_center = x_center;

		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			AbsoluteLayout.LayoutParams ivKeepViewLayPa = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);

			// When sliding up, the kept screenshot sits at the top. When sliding down, it sits
			// under the grid, e.g. 285 + 510 = 795.
			if (up_or_down == 0)
				ivKeepViewLayPa.y = 0;

			else
				ivKeepViewLayPa.y = mTop + 510;

			img_screen_shot_keep.setLayoutParams(ivKeepViewLayPa);

			// The kept copy replaces the animated screenshot, which onKeyDown brings back to the
			// front for the exit slide.
			img_screen_shot.setVisibility(View.INVISIBLE);

			Animation dimAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.dim_show_in);
			dimAnimation.setAnimationListener(new dimAnimationListener());
			img_dim.startAnimation(dimAnimation);

			// Raises the grid above the screenshots and dim layer so it stays visible and
			// clickable.
			gv.bringToFront();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private class dimAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Keeps the dim layer shown after its fade-in; onKeyDown hides it again before the
			// exit slide.
			img_dim.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}
}
