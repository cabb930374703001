/*
 * Builds the advanced settings screen as a list of rows, each an AdvancedInfo whose callback runs
 * when the row is clicked. onCreate loads the "preference_box_settings" preferences and then calls
 * getOutInfos, which reads them to set each toggle's starting state. Toggle callbacks write the
 * stored flag, send a broadcast or stop packages, and refresh the list. The screen saver row opens
 * a popup list whose four rows write the system screen-off timeout. The popup keeps a parallel
 * list of check flags plus current and previous indices, rebuilt from the stored timeout each time
 * it opens, and is dismissed on back or when the activity is destroyed.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.tv.utils.Utility;

import java.util.ArrayList;

public class Advanced extends Activity{
    private final static String TAG = Advanced.class.getSimpleName();

    /**
     * The activity itself, kept in a field so the anonymous callbacks can reach it for preferences
     * and broadcasts.
     */
    private final Context mContext = this;

    private ListView mListView;
    private OutInfoAdapter mOutInfoAdapter;
    /**
     * Rows of the main list; a row's index is its list position, which the item click listener
     * relies on.
     */
    private ArrayList<AdvancedInfo> mOutInfos;

    private ActivityManager mAm;

    /**
     * One flag per screen saver row, in the same order as mScreenSaverOutInfos; at most one is
     * true, marking the timeout now in effect. Rebuilt each time the popup opens.
     */
    private ArrayList<Boolean> mChecks;
    private OutInfoAdapter mScreenSaverOutInfoAdapter;
    private ArrayList<AdvancedInfo> mScreenSaverOutInfos;
    /**
     * Non-null only while a popup opened by openScreenSaverPopupWindow has not yet been dismissed
     * by back or onDestroy.
     */
    private PopupWindow mPopupWindow;

    /**
     * Previous and current checked row in the screen saver popup; set on open only when the stored
     * timeout matches a row, otherwise left as they were.
     */
    private int mPreOutInfoIndex;
    private int mCurOutInfoIndex;

    /**
     * Timeout values in milliseconds: 1000*60*4 = 240000 for four minutes, and likewise 480000 and
     * 720000.
     */
    private final int TIME_4_MIN = 1000*60*4;
    private final int TIME_8_MIN = 1000*60*8;
    private final int TIME_12_MIN = 1000*60*12;
    /**
     * Written by the never row; it equals the default getScreenOffTimeOut returns when the setting
     * is absent, so an unset timeout also checks that row.
     */
    private final int TIME_MAX_MIN = Integer.MAX_VALUE;
    private SharedPreferences sharepreference = null;

    private final void MYLOG(String msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window changes are made before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings__aduanced);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_status);

        ImageView image_layout = (ImageView) relativeLayout.findViewById(R.id.page_logo);
        image_layout.setImageResource(R.drawable.prefs_advance);

        TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_status);
        textView.setText(R.string.system_option_advance);

        mListView = (ListView) findViewById(R.id.lv_settings_main);

        mAm = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // The preferences are loaded first because getOutInfos reads them to build the toggle
        // rows.
        sharepreference = getSharedPreferences("preference_box_settings", Context.MODE_PRIVATE);
        getOutInfos();

        mOutInfoAdapter = new OutInfoAdapter(this, mOutInfos, null, R.layout.settings_main_item);
        // Positions map straight into mOutInfos because the adapter is given that same list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
               AdvancedInfo info = mOutInfos.get(position);
               info.callback.onClick(info);
            }
        });
        mListView.setAdapter(mOutInfoAdapter);

        MYLOG("onCreate() "+this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Dismisses a popup that is still showing so it does not outlive the activity's window.
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MYLOG("onKeyDown."+event);
        // Back also dismisses the popup, then falls through to the default handling of the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mPopupWindow != null){
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // The about, P2P, remote control, IP-remote boot start and screen saver entries are added to
    // the list; the status bar and keep landscape entries are built but not shown.
    private void getOutInfos(){
        // The 9 is only an initial capacity; the list holds five rows.
        mOutInfos = new ArrayList<AdvancedInfo>(9);
        AdvancedInfo info = new AdvancedInfo(getString(R.string.system_option_about), null
            , null, -1, -1, -1, false, new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                    Intent intent = Utility.getIntent(Advanced.this,"com.android.settings");
                    Utility.startActivitySafe(Advanced.this,intent);
                }
            });
        mOutInfos.add(info);
        info = new AdvancedInfo(getString(R.string.system_option_p2p), null
            , null, -1, -1, -1, false, new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                    Intent intent = new Intent();
                    ComponentName componetName = new ComponentName("com.droidlogic.miracast","com.droidlogic.miracast.WiFiDirectMainActivity");

                    intent.setComponent(componetName);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utility.startActivitySafe(Advanced.this,intent);
                }
            });
        mOutInfos.add(info);

        info = new AdvancedInfo(getString(R.string.system_option_statusbar), null
            , null, R.drawable.ic_state_on, R.drawable.ic_state_off, -1, getStatusBarProperty(), new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                   if(getStatusBarProperty()){
                       setStatusBarProperty("false");
                   }else{
                       setStatusBarProperty("true");
                   }
                   restartActivitySelf();
                }
            });
        // Read once here for the starting toggle state and IP line; the callback reads the flag
        // again on each click.
        String isOpenRemoteContrl = sharepreference.getString("open_remote_control", "false");

        // When remote control is on, desc1 shows the device's IP addresses under the label; when
        // it is off, desc1 is null.
        info = new AdvancedInfo(getString(R.string.system_option_remotecontrol),
                ("true".equals(isOpenRemoteContrl))?SystemInfoManager.getDefaultIpAddresses(this):null,
                null,
                R.drawable.ic_state_on,
                R.drawable.ic_state_off, -1, "true".equals(isOpenRemoteContrl), new AdvanceCallback() {
                    public void onClick(AdvancedInfo info){
                        // info.state drives the on/off image, while the branch below is chosen by
                        // the stored flag read again from preferences.
                        if(info.state){
                            info.state = false;
                        }else{
                            info.state = true;
                        }
                        String isOpenRemoteContrl = sharepreference.getString("open_remote_control", "false");
                        SharedPreferences.Editor editor = mContext.getSharedPreferences("preference_box_settings",
                                Context.MODE_PRIVATE).edit();

                        // Turning off clears the IP line, stores false and broadcasts RC_STOP to
                        // all users; turning on fills the IP line, stores true and broadcasts
                        // RC_START. commit writes synchronously, before the broadcast goes out.
                        if (isOpenRemoteContrl.equals("true")) {
                            info.desc1 = null;
                            editor.putString("open_remote_control", "false");
                            editor.commit();
                            Intent i = new Intent();
                            i.setAction("com.amlogic.remoteControl.RC_STOP");
                            mContext.sendBroadcastAsUser(i, UserHandle.ALL);
                            MYLOG("send broadcast stop remote service");
                        } else {
                            info.desc1 = SystemInfoManager.getDefaultIpAddresses(Advanced.this);
                            editor.putString("open_remote_control", "true");
                            editor.commit();
                            Intent i = new Intent();
                            i.setAction("com.amlogic.remoteControl.RC_START");
                            mContext.sendBroadcastAsUser(i, UserHandle.ALL);
                            MYLOG("send broadcast start remote service");
                        }
                        // Redraws the rows so the new image and IP line show.
                        mOutInfoAdapter.notifyDataSetChanged();
                    }
            });
        mOutInfos.add(info);

        // Same pattern as remote control, under its own key and with no extra text line.
        String isIpremoteBootStart = sharepreference.getString("ipremote_start_bootcomplete", "false");

        info = new AdvancedInfo(getString(R.string.system_option_ipremote_bootstart),
                null,
                null,
                R.drawable.ic_state_on,
                R.drawable.ic_state_off, -1, "true".equals(isIpremoteBootStart), new AdvanceCallback() {
                    public void onClick(AdvancedInfo info){
                        if(info.state){
                            info.state = false;
                        }else{
                            info.state = true;
                        }
                        String isIpremoteBootStart = sharepreference.getString("ipremote_start_bootcomplete", "false");

                        SharedPreferences.Editor editor = mContext.getSharedPreferences("preference_box_settings",
                                Context.MODE_PRIVATE).edit();

                        // Enabling stores true and sends the custom BOOT_COMPLETED action;
                        // disabling force-stops the discovery and ipremote packages and stores
                        // false.
                        if(!isIpremoteBootStart.equals("true")) {
                            editor.putString("ipremote_start_bootcomplete", "true");
                            editor.commit();
                            Intent intent = new Intent("android.custom.action.BOOT_COMPLETED");
                            mContext.sendBroadcast(intent);
                        } else {
                            mAm.forceStopPackage("com.google.tv.discovery");
                            mAm.forceStopPackage("com.google.tv.ipremote");
                            editor.putString("ipremote_start_bootcomplete", "false");
                            editor.commit();
                        }
                        mOutInfoAdapter.notifyDataSetChanged();
                    }
            });
        mOutInfos.add(info);

        // Flips info.state and the keep landscape property together, then redraws without a
        // restart.
        info = new AdvancedInfo(getString(R.string.system_option_keeplandcape), null
            , null, R.drawable.ic_state_on, R.drawable.ic_state_off, -1, getKeepLandcapeProperty(), new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                   if(info.state){
                       info.state = false;
                   }else{
                       info.state = true;
                   }
                   if(getKeepLandcapeProperty()){
                       setKeepLandcapeProperty("false");
                   }else{
                       setKeepLandcapeProperty("true");
                   }
                   mOutInfoAdapter.notifyDataSetChanged();
                }
            });
        // Has only an arrow image, with -1 for both state images; a click opens the timeout popup
        // instead of toggling.
        info = new AdvancedInfo(getString(R.string.system_option_screen_saver), null
            , null, -1, -1, R.drawable.grilllevel_on, false, new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                    openScreenSaverPopupWindow();
                }
            });
        mOutInfos.add(info);
    }

    private boolean getStatusBarProperty(){
        String value = "true";
        MYLOG("getStatusBarProperty."+value);
       return "true".equals(value);
    }

    private void setStatusBarProperty(String value){
    }

    private boolean getKeepLandcapeProperty(){
        String value = "false";
        MYLOG("getKeepLandcapeProperty."+value);
       return "true".equals(value);
    }

    private void setKeepLandcapeProperty(String value){
    }

    /**
     * Finishes, then starts the same launching intent with no animation, so onCreate builds the
     * list again from current values.
     */
    private void restartActivitySelf(){
        Intent intent=getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    /**
     * Each call inflates a new popup and list and replaces mPopupWindow; the list shows the four
     * timeout choices with the current one checked.
     */
    private void openScreenSaverPopupWindow(){
        View view = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_main_pop, null, true);
        // The last argument makes the popup focusable so its list receives D-pad and back keys.
        mPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        ListView listView = (ListView) view.findViewById(R.id.lv_settings_main);
        listView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses the popup here; returning false leaves the key unconsumed for the
                // default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if(mPopupWindow != null){
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                }
                return false;
            }
        });
        // Must run before the adapter is created, since the adapter takes the newly built row and
        // check lists.
        getScreenSaverOutInfos();
        mScreenSaverOutInfoAdapter = new OutInfoAdapter(this, mScreenSaverOutInfos, mChecks, R.layout.settings_main_pop_item);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The callback writes the timeout first; the check moves only if the row was not
                // already checked. For example, with 4 min checked, clicking 12 min writes 720000,
                // then setSelected(3) gives checks [false, false, false, true].
                AdvancedInfo item = mScreenSaverOutInfos.get(position);
                item.callback.onClick(item);
                MYLOG("onItemClick."+position);
                if(!mChecks.get(position)){
                    setSelected(position);
                    mScreenSaverOutInfoAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(mScreenSaverOutInfoAdapter);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        mPopupWindow.update();
    }

    /**
     * Builds the four rows in the fixed order never, 4, 8, 12 minutes, adding one check flag per
     * row. A row is checked when the stored timeout equals its value exactly. For example, 480000
     * checks row 2 and sets both indices to 2, while 600000 matches no row, so nothing is checked
     * and the indices keep their old values.
     */
    private void getScreenSaverOutInfos(){
        mScreenSaverOutInfos = new ArrayList<AdvancedInfo>(4);
        mChecks = new ArrayList<Boolean>(4);
        int SCREEN_OFF_TIME_OUT = getScreenOffTimeOut();

        if(TIME_MAX_MIN == SCREEN_OFF_TIME_OUT){
            mCurOutInfoIndex = 0;
            mPreOutInfoIndex = 0;
            mChecks.add(true);
        }else{
            mChecks.add(false);
        }
        AdvancedInfo info = new AdvancedInfo(getString(R.string.system_option_screen_never),
            null, null, -1, -1, -1, false, new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                    setScreenOffTimeOut(TIME_MAX_MIN);
                }
            });
        mScreenSaverOutInfos.add(info);

        if(TIME_4_MIN == SCREEN_OFF_TIME_OUT){
            mCurOutInfoIndex = 1;
            mPreOutInfoIndex = 1;
            mChecks.add(true);
        }else{
            mChecks.add(false);
        }

        info = new AdvancedInfo(getString(R.string.system_option_screen_4min),
            null, null, -1, -1, -1, false, new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                    setScreenOffTimeOut(TIME_4_MIN);
                }
            });
        mScreenSaverOutInfos.add(info);

        if(TIME_8_MIN == SCREEN_OFF_TIME_OUT){
            mCurOutInfoIndex = 2;
            mPreOutInfoIndex = 2;
            mChecks.add(true);
        }else{
            mChecks.add(false);
        }

        info = new AdvancedInfo(getString(R.string.system_option_screen_8min),
            null, null, -1, -1, -1, false, new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                    setScreenOffTimeOut(TIME_8_MIN);
                }
            });
        mScreenSaverOutInfos.add(info);

        if(TIME_12_MIN == SCREEN_OFF_TIME_OUT){
            mCurOutInfoIndex = 3;
            mPreOutInfoIndex = 3;
            mChecks.add(true);
        }else{
            mChecks.add(false);
        }

        info = new AdvancedInfo(getString(R.string.system_option_screen_12min),
            null, null, -1, -1, -1, false, new AdvanceCallback() {
                public void onClick(AdvancedInfo info){
                    setScreenOffTimeOut(TIME_12_MIN);
                }
            });
        mScreenSaverOutInfos.add(info);
    }

    /**
     * Falls back to Integer.MAX_VALUE when the setting has no value, which the popup shows as
     * never.
     */
    private int getScreenOffTimeOut(){
        return Settings.System.getInt(getContentResolver()
                , Settings.System.SCREEN_OFF_TIMEOUT, Integer.MAX_VALUE);
    }

    /**
     * Writes straight to the system setting; the popup rows call this on click.
     */
    private void setScreenOffTimeOut(int time){
        Settings.System.putInt(getContentResolver()
                , Settings.System.SCREEN_OFF_TIMEOUT, time);
    }

    /**
     * Moves the current index to previous, then sets only position to true. For example, from
     * current 1, setSelected(3) gives previous 1, current 3 and checks [false, false, false,
     * true]. The loop does nothing when mChecks is null.
     */
    private void setSelected(int position){
        mPreOutInfoIndex = mCurOutInfoIndex;
        mCurOutInfoIndex = position;
        for(int i=0;mChecks != null && i<mChecks.size();i++){
            if(position == i){
                mChecks.set(position, true);
            }else{
                mChecks.set(i, false);
            }
        }
    }
}
