/*
 * Shows three full-screen pages (video, apps, music) in a ViewPager, each holding a focus-framed
 * grid whose adapters AppKindInfoUtility.loadApplications fills in the background and hands back
 * through onFinish. The launching intent's menu number picks an entry of GRID_VIEW_ITEM as
 * mShortcutHead, and the first completed load scrolls to the page matching it. Package broadcasts
 * set mPkgChanged and an activity result sets mAppChanged before reloading. The load callback then
 * refreshes adapters and moves the selection instead of switching pages, and it clears both flags
 * when it is done. Grid clicks and selections record mSelectPos and update the page counter
 * through setCount.
 */
package com.welmelor.tv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.AppKindInfo;
import com.welmelor.tv.mode.AppKindInfoUtility;
import com.welmelor.tv.mode.IntAndInt;
import com.welmelor.tv.mode.LocalAdapter;
import com.welmelor.tv.utils.Utility;
import com.welmelor.tv.view.FocusGridView;
import com.welmelor.tv.view.FocusView;

import java.util.ArrayList;
import java.util.Map;

public class Apps extends Activity {
    public static final String TAG = Apps.class.getSimpleName();
    /**
     * Set from the "appChanged" extra of a successful 65281 result; while true, grid selection
     * events leave the counter alone, and the next load selects the last item of the current page.
     */
    private boolean mAppChanged;
    private ArrayList<AppKindInfo> mAppKindInfos;
    private LayoutInflater mLayoutInflater;
    /**
     * Index of the page last reported by onPageSelected, used to pick the AppKindInfo whose
     * shortcut head becomes current.
     */
    private int mPagerIndex;
    /**
     * Raised by the package receiver just before a reload so onFinish refreshes adapters and
     * resets selection to the first item.
     */
    private boolean mPkgChanged;
    /**
     * Entry of GRID_VIEW_ITEM identifying the current page; null means the apps page, both when
     * choosing the page to show and when updating the counter.
     */
    private String mShortcutHead;
    private ViewPager mViewPager;
    private int mMenuNum = AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal();
    /**
     * -1 until the user clicks or selects a grid item; onFinish only takes its last-item branch
     * once this has been set.
     */
    private int mSelectPos = -1;
    private BroadcastReceiver appReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.PACKAGE_CHANGED".equals(action) || "android.intent.action.PACKAGE_REMOVED".equals(action) || "android.intent.action.PACKAGE_ADDED".equals(action)) {
                // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is
                // the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName != null && packageName.length() != 0) {
                    Apps.this.LOG("appReceiver." + action + " " + packageName);
                    // Set before reloading so onFinish refreshes each grid and resets it to the
                    // first item without changing the visible page.
                    Apps.this.mPkgChanged = true;
                    Apps.this.loadApplications();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_apps);
        Intent intent = getIntent();
        this.mMenuNum = intent.getIntExtra("menu_num", AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal());
        // Values above MENU_NUM_MAX or below zero fall back to the apps page; MENU_NUM_MAX itself
        // is accepted, so it must still index GRID_VIEW_ITEM.
        if (AppKindInfoUtility.MENU_NUM_MAX < this.mMenuNum || this.mMenuNum < 0) {
            this.mMenuNum = AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal();
        }
        // The custom action forces the apps page regardless of any menu_num extra.
        if (intent != null && "com.welmelor.apps".equals(intent.getAction())) {
            this.mMenuNum = AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal();
        }
        LOG("onCreate." + this.mMenuNum);
        this.mShortcutHead = AppKindInfoUtility.GRID_VIEW_ITEM[this.mMenuNum];
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        // Package broadcasts carry a package: data URI, and a filter without a matching data
        // scheme would not receive them.
        filter.addDataScheme("package");
        registerReceiver(this.appReceiver, filter);
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG("onPause");
    }

    @Override
    protected void onDestroy() {
        LOG("onDestroy");
        // Pairs with the registration in onCreate; the receiver stays active for the whole life of
        // the activity.
        unregisterReceiver(this.appReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("android.intent.action.MAIN".equals(intent.getAction())) {
            LOG("HOME");
        }
    }

    /**
     * Builds the apps page with the same layout and grid setup as the other two, differing in
     * icon, title, a false flag and null where the video and music pages pass a string prefix.
     */
    private AppKindInfo initApps(View view) {
        setupGridView((FocusGridView) view.findViewById(R.id.page_grid), (RelativeLayout) view);
        ((TextView) view.findViewById(R.id.page_current)).setText("1");
        ((ImageView) view.findViewById(R.id.page_icon)).setImageResource(R.drawable.ic_page_apps);
        ((TextView) view.findViewById(R.id.page_title)).setText(R.string.apps_title);
        return new AppKindInfo(new IntAndInt(R.id.page_icon, R.drawable.ic_page_apps), new IntAndInt(R.id.page_title, R.string.apps_title), new IntAndInt(R.id.page_current, -1), new IntAndInt(R.id.page_total, -1), -1, false, view, null, null, new IntAndInt(R.id.page_grid, -1), null, null);
    }

    private AppKindInfo initVideo(View view) {
        setupGridView((FocusGridView) view.findViewById(R.id.page_grid), (RelativeLayout) view);
        ((TextView) view.findViewById(R.id.page_current)).setText("1");
        ((ImageView) view.findViewById(R.id.page_icon)).setImageResource(R.drawable.ic_page_video);
        ((TextView) view.findViewById(R.id.page_title)).setText(R.string.video_title);
        return new AppKindInfo(new IntAndInt(R.id.page_icon, R.drawable.ic_page_video), new IntAndInt(R.id.page_title, R.string.video_title), new IntAndInt(R.id.page_current, -1), new IntAndInt(R.id.page_total, -1), -1, true, view, "Video_Shortcut:", null, new IntAndInt(R.id.page_grid, -1), null, null);
    }

    private AppKindInfo initMusic(View view) {
        setupGridView((FocusGridView) view.findViewById(R.id.page_grid), (RelativeLayout) view);
        ((TextView) view.findViewById(R.id.page_current)).setText("1");
        ((ImageView) view.findViewById(R.id.page_icon)).setImageResource(R.drawable.ic_page_music);
        ((TextView) view.findViewById(R.id.page_title)).setText(R.string.music_title);
        return new AppKindInfo(new IntAndInt(R.id.page_icon, R.drawable.ic_page_music), new IntAndInt(R.id.page_title, R.string.music_title), new IntAndInt(R.id.page_current, -1), new IntAndInt(R.id.page_total, -1), -1, true, view, "Music_shortcut:", null, new IntAndInt(R.id.page_grid, -1), null, null);
    }

    /**
     * The three pages are added in the order video, apps, music, and that list index is the pager
     * position used by onPageSelected, setCount and onFinish.
     */
    private void setupView() {
        this.mLayoutInflater = LayoutInflater.from(this);
        this.mAppKindInfos = new ArrayList<>();
        this.mAppKindInfos.add(initVideo(this.mLayoutInflater.inflate(R.layout.apps_page, null)));
        this.mAppKindInfos.add(initApps(this.mLayoutInflater.inflate(R.layout.apps_page, null)));
        this.mAppKindInfos.add(initMusic(this.mLayoutInflater.inflate(R.layout.apps_page, null)));
        this.mViewPager = (ViewPager) findViewById(R.id.apps_pager);
        // With only three pages, a limit of 3 keeps every page attached, so the grids keep their
        // adapters and selection while swiping.
        this.mViewPager.setOffscreenPageLimit(3);
        this.mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        this.mViewPager.setAdapter(new MyPagerAdapter());
        // Runs after the adapter is set so the first onFinish can call setCurrentItem on a
        // populated pager.
        loadApplications();
    }

    private void loadApplications() {
        AppKindInfoUtility.loadApplications(this.mAppKindInfos, this, new AppKindInfoUtility.AppKindInfoCallBack() {

            @Override
            public void onFinish() {
                super.onFinish();
                // Defaults to the apps page; overwritten below by the index whose GRID_VIEW_ITEM
                // equals mShortcutHead.
                int position = AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal();
                int i = 0;
                // Walks GRID_VIEW_ITEM by index and reads mAppKindInfos at the same index, so the
                // list must have at least that many entries.
                while (i < AppKindInfoUtility.GRID_VIEW_ITEM.length) {
                    AppKindInfo mAppKindInfo = Apps.this.mAppKindInfos.get(i);
                    View view = mAppKindInfo.getView();
                    LocalAdapter localAdapter = mAppKindInfo.getLocalAdapter();
                    TextView titleAllCount = (TextView) view.findViewById(mAppKindInfo.getTitleAllCount().resId);
                    if (localAdapter != null) {
                        // The total counter reads "/n"; for a page with 12 items it shows "/12".
                        titleAllCount.setText("/" + localAdapter.getCount());
                        GridView gridview = (GridView) view.findViewById(mAppKindInfo.getGridView().resId);
                        gridview.setAdapter(mAppKindInfo.getLocalAdapter());
                        int count = localAdapter.getCount();
                        Apps.this.LOG(Apps.this.mShortcutHead + " " + AppKindInfoUtility.GRID_VIEW_ITEM[i] + " count/allcount." + Apps.this.mSelectPos + "/" + count + " mAppChanged." + Apps.this.mAppChanged + " mPkgChanged." + Apps.this.mPkgChanged + " " + AppKindInfoUtility.GRID_VIEW_ITEM[i]);
                        // After a selection exists, the page matching mShortcutHead gets the
                        // app-changed handling, and every other page falls through to the
                        // package-changed handling.
                        if (-1 != Apps.this.mSelectPos && Apps.this.mShortcutHead != null && Apps.this.mShortcutHead.equals(AppKindInfoUtility.GRID_VIEW_ITEM[i])) {
                            if (Apps.this.mAppChanged) {
                                Apps.this.LOG("notifyDataSetChanged. " + AppKindInfoUtility.GRID_VIEW_ITEM[i]);
                                ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
                                // Jumps to the newest item: with 5 items it selects index 4 and
                                // setCount shows "5".
                                gridview.setSelection(count - 1);
                                Apps.this.setCount(count - 1);
                            }
                        } else if (Apps.this.mPkgChanged) {
                            Apps.this.LOG("notifyDataSetChanged. " + AppKindInfoUtility.GRID_VIEW_ITEM[i]);
                            ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
                            // After an install or removal the grid goes back to its first item and
                            // the counter shows "1".
                            gridview.setSelection(0);
                            Apps.this.setCount(0);
                        }
                    }
                    if (Apps.this.mShortcutHead == null) {
                        position = AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal();
                    } else if (Apps.this.mShortcutHead.equals(AppKindInfoUtility.GRID_VIEW_ITEM[i])) {
                        position = i;
                    }
                    i++;
                }
                // Only a load with neither flag set, such as the first one from setupView, scrolls
                // the pager; reloads keep the page the user is on.
                if (!Apps.this.mAppChanged && !Apps.this.mPkgChanged) {
                    Apps.this.mViewPager.setCurrentItem(position);
                }
                // Both flags are cleared only after every page has been processed, so the whole
                // pass sees the same values.
                Apps.this.mAppChanged = false;
                Apps.this.mPkgChanged = false;
            }
        });
    }

    // Shows the 1-based position of the selected item in the counter of the current page.
    private void setCount(int position) {
        AppKindInfo mAppKindInfo;
        // Stays at the apps page when mShortcutHead is null or matches no entry of GRID_VIEW_ITEM.
        int pos = AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal();
        int i = 0;
        while (true) {
            if (i >= AppKindInfoUtility.GRID_VIEW_ITEM.length) {
                break;
            }
            if (this.mShortcutHead == null) {
                pos = AppKindInfoUtility.E_MY_GRID_VIEW_ITEM.APPS.ordinal();
            } else if (this.mShortcutHead.equals(AppKindInfoUtility.GRID_VIEW_ITEM[i])) {
                pos = i;
                break;
            }
            // Logs each page passed over, but only during a package-driven refresh.
            if (this.mPkgChanged) {
                mAppKindInfo = this.mAppKindInfos.get(i);
                LOG("setCount." + mAppKindInfo.getShortcutHead() + " " + this.mShortcutHead + " position." + position);
            }
            i++;
        }
        // The counter updated belongs to the page found from mShortcutHead, not necessarily the
        // grid that raised the event.
        mAppKindInfo = this.mAppKindInfos.get(pos);
        LOG("setCount." + mAppKindInfo.getShortcutHead() + " " + this.mShortcutHead + " position." + position);
        ((TextView) mAppKindInfo.getView().findViewById(mAppKindInfo.getTitleCount().resId)).setText("" + (position + 1));
    }

    /**
     * Called on every page change so mShortcutHead, which setCount and onFinish match against
     * GRID_VIEW_ITEM, follows the visible page.
     */
    private void updateShortcutHead() {
        this.mShortcutHead = this.mAppKindInfos.get(this.mPagerIndex).getShortcutHead();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK for request 65281 is handled. Every other result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 65281:
                        this.mAppChanged = intent.getBooleanExtra("appChanged", false);
                        LOG("App changed." + this.mAppChanged);
                        // Reloading with mAppChanged set makes onFinish select the last item on
                        // the current page instead of switching pages.
                        if (this.mAppChanged) {
                            loadApplications();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void setupGridView(final FocusGridView mGridView, RelativeLayout view) {
        LOG("setupGridView." + mGridView);
        // Each page gets its own focus frame, added to the page layout hidden and handed to the
        // grid's init.
        final FocusView focusView = new FocusView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.apps_focus_width), getResources().getDimensionPixelSize(R.dimen.apps_focus_height));
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.apps_focus_top_margin);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.apps_focus_left_margin);
        view.addView(focusView, lp);
        focusView.setVisibility(View.INVISIBLE);
        focusView.setBackgroundResource(R.drawable.grid_focus_frame);
        mGridView.init(focusView);
        mGridView.setClipToPadding(false);
        mGridView.setSelected(true);
        mGridView.setSelection(0);
        mGridView.setSelector(android.R.color.transparent);
        mGridView.setFocusSelector(R.drawable.grid_focus_frame);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Apps.this.LOG("onItemClick." + position + " " + view);
                // Recording the click position also enables the last-item handling in later
                // reloads.
                Apps.this.mSelectPos = position;
                Apps.this.setCount(position);
                Map<String, Object> mMap = (Map) parent.getItemAtPosition(position);
                // Items whose item_type is not the add marker carry a launch Intent under
                // "file_path".
                if (!AppKindInfoUtility.sAddComponentName.equals(mMap.get("item_type"))) {
                    Intent intent = (Intent) mMap.get("file_path");
                    Utility.startActivitySafe(Apps.this, intent);
                    return;
                }
                Rect touchRect = new Rect();
                view.getGlobalVisibleRect(touchRect);
                // The add item opens a popup at its on-screen rectangle, with the item's shortcut
                // head, maxCount and the grid's current item count.
                AppKindInfoUtility.setPopWindow(Apps.this, touchRect, (String) mMap.get("shortcutHead"), (Integer) mMap.get("maxCount"), parent.getCount());
            }
        });
        mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Apps.this.LOG("onItemSelected." + position + " mAppChanged." + Apps.this.mAppChanged + " " + view);
                // While an app-change reload is pending, selection events do not overwrite
                // mSelectPos or the counter.
                if (!Apps.this.mAppChanged) {
                    Apps.this.mSelectPos = position;
                    Apps.this.setCount(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Serves the prebuilt page views from mAppKindInfos instead of inflating new ones.
     */
    class MyPagerAdapter extends PagerAdapter {
        MyPagerAdapter() {
        }

        @Override
        public int getCount() {
            return Apps.this.mAppKindInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in mAppKindInfos, so instantiateItem
            // can attach the same view again.
            container.removeView(Apps.this.mAppKindInfos.get(position).getView());
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Apps.this.LOG("position." + position);
            View view = Apps.this.mAppKindInfos.get(position).getView();
            // Returns the view itself as the page key, which is why isViewFromObject compares by
            // identity.
            container.addView(view, 0);
            return view;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        MyPageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            Apps.this.LOG("onPageSelected." + position);
            Apps.this.mPagerIndex = position;
            Apps.this.updateShortcutHead();
        }
    }

    private void LOG(String msg) {
    }
}
