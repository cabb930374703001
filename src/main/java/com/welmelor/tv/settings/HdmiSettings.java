/*
 * Lists the HDMI output modes reported by OutPutUiManager. Picking one applies it at once and
 * opens a confirmation popup that counts down and restores the previous mode unless OK is pressed.
 * mChecks keeps one flag per entry of mOutInfos, at most one of them true, and the adapter draws
 * rows from it. mCurOutInfoIndex and mPreOutInfoIndex track the applied and previous modes so the
 * popup can revert. mHandler runs the once-per-second countdown and rebuilds the list after
 * HDMI-plug broadcasts, which mIntentReceiver receives only between onResume and onPause.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelor.tv.settings.OutPutUiManager.OutInfo;

import java.util.ArrayList;
import java.util.List;

public class HdmiSettings extends Activity {
    
	private static final String TAG = HdmiSettings.class.getSimpleName();
	private OutPutUiManager mOutPutModeManager;
	/**
	 * Number of one-second countdown ticks before the popup reverts the mode on its own.
	 */
	private final int MAX_LOOP = 15;
	private int mLoop;
	private final int MSG_UPDATE = 0xff01;
    private PopupWindow mPopupWindow;
    private Button mOk;
    private Button mCancle;
    private BroadcastReceiver mMyReceiver;
    private HdmiCallback mHdmiCallback;
    private Context mContext;
    private ListView mListView;
    private List<OutInfo> mOutInfos;
    /**
     * Index of the mode last applied; mPreOutInfoIndex is the one it replaced, used for reverting.
     */
    private int mCurOutInfoIndex;
    private int mPreOutInfoIndex;
    private OutInfoAdapter mOutInfoAdapter;
    private ArrayList<Boolean> mChecks;
    private final int MSG_UPDATE_HDMI = 0xff02;
    private final String INTENT_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    private IntentFilter mIntentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        mOutPutModeManager = new OutPutUiManager(this);
        setContentView(R.layout.hdmi);
        RelativeLayout rootRl = (RelativeLayout) findViewById(R.id.root_rl);
        ImageView iconIcon = (ImageView) rootRl.findViewById(R.id.root_rl_icon_iv1);
        iconIcon.setImageResource(R.drawable.hdmi_settings_bg);
        TextView titleTv = (TextView) rootRl.findViewById(R.id.root_rl_title_tv3);
        titleTv.setText(R.string.hdmi_title);
        
        mListView = (ListView) findViewById(R.id.hdmi_lv);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MYLOG("onItemClick." + position);
                // Clicking the row already in use does nothing and opens no popup.
                if (mCurOutInfoIndex == position) {
                    return;
                }
                // The flags are updated and redrawn before the mode is applied and the popup
                // opened.
                setSelected(position);
                mOutInfoAdapter.notifyDataSetChanged();
                setOutputMode(position);
                showDisplayDialog();
            }
        });
        initAdapter();
        MYLOG("onCreate() " + this);
        mIntentFilter = new IntentFilter(INTENT_HDMI_PLUGGED);
    }
    
    /**
     * When the best output mode is active, initAdapter marks row 0, the automatic entry.
     */
    private boolean getAutoHDMIMode() {
        return mOutPutModeManager.isBestOutputmode();
    }
    
    // Intentionally does nothing.
    private void setAutoOutModeSwitch(boolean isAuto) {
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Paired with the unregister in onPause, so plug broadcasts are handled only while the
    	// activity is in the foreground.
    	registerReceiver(mIntentReceiver, mIntentFilter);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
        if (mMyReceiver != null) {
            unregisterReceiver(mMyReceiver);
            mMyReceiver = null;
        }
        // Removes pending countdown ticks and closes any open popup before the activity is
        // destroyed.
        dismiss();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
		super.onPause();
		unregisterReceiver(mIntentReceiver);
	}
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    private void showDisplayDialog() {
        // reset(true) moves the selection and mode back to the previous row; reset(false) keeps
        // the new mode.
        mHdmiCallback = new HdmiCallback() {

            @Override
            public void reset(boolean isNeed) {
                MYLOG("isNeed." + isNeed);
                if (isNeed) {
                    // For example, choosing row 3 from row 1 leaves cur=3 and pre=1; reverting
                    // calls setOutputMode(1), after which cur=1 and pre=3.
                    setSelected(mPreOutInfoIndex);
                    mOutInfoAdapter.notifyDataSetChanged();
                    setOutputMode(mPreOutInfoIndex);
                }
                
            }
        };
        openPopupWindow();
        
        MYLOG("showDisplayDialog()");
    }
    
    private void setSelected(int position) {
        // For a list of four and position 2 the flags become [false, false, true, false]; a
        // position outside the list clears every flag.
        for (int i = 0; i < mChecks.size(); i++) {
            if (position == i) {
                mChecks.set(position, true);
            } else {
                mChecks.set(i, false);
            }
        }
    }
    
    private void setOutputMode(int position) {
        mPreOutInfoIndex = mCurOutInfoIndex;
        mCurOutInfoIndex = position;
        OutInfo outInfo = mOutInfos.get(position);
        // Row 0 switches to the best mode when HDMI is plugged; unplugged, its value is applied
        // like any other row.
        if (0 == position) {
            if (mOutPutModeManager.isHDMIPlugged()) {
                setAutoOutModeSwitch(true);
                mOutPutModeManager.change2BestMode();
            } else {
                setAutoOutModeSwitch(false);
                mOutPutModeManager.setOutputMode(outInfo.value);
            }
        } else {
            setAutoOutModeSwitch(false);
            mOutPutModeManager.setOutputMode(outInfo.value);
        }
    }
    
    public void show() {
        // Removing the pending tick first keeps only one countdown chain in the queue.
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.sendEmptyMessage(MSG_UPDATE);
    }
    
    public void dismiss() {
        mHandler.removeMessages(MSG_UPDATE);
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    
    private void openPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog, null, true);
        // Passing true makes the popup focusable, so it takes key input from the remote.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mOk = (Button) layout.findViewById(R.id.dialog_btn_bn1);
        mOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
                // Nulling mCancle ends the countdown, since the handler ticks only while mCancle
                // is set.
                mCancle = null;
                mOk = null;
                if (mHdmiCallback != null) {
                    mHdmiCallback.reset(false);
                }
            }
        });
        mCancle = (Button) layout.findViewById(R.id.dialog_btn_bn2);
        mCancle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
                mCancle = null;
                mOk = null;
                if (mHdmiCallback != null) {
                    mHdmiCallback.reset(true);
                }
            }
        });
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        mPopupWindow.update();
        // Restarts the countdown from the full count each time a popup opens.
        mLoop = MAX_LOOP;
        show();
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MYLOG("handleMessage." + msg.what);
            switch (msg.what) {
            case MSG_UPDATE:
                MYLOG(mLoop + " " + mCancle);
                // A null mCancle means a button already closed the popup, so the tick is dropped
                // and the chain ends.
                if (mCancle != null) {
                    MYLOG("" + mLoop);
                    if (mLoop > 0) {
                        String okText = getString(R.string.e_ok);
                        // The label shows mLoop before decrementing it, counting 15, 14, ... 1;
                        // the tick after 1 finds 0 and reverts.
                        mCancle.setText(okText + "(" + mLoop-- + ")");
                    } else {
                        // Timing out acts like Cancel: the previous mode is restored and the popup
                        // closed.
                        mCancle = null;
                        mOk = null;
                        if (mHdmiCallback != null) {
                            mHdmiCallback.reset(true);
                        }
                        dismiss();
                    }
                    mHandler.removeMessages(MSG_UPDATE);
                    // After a timeout this schedules one more tick, which finds mCancle null and
                    // stops.
                    sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                }
                break;
            case MSG_UPDATE_HDMI:
            	// Refreshes the manager's mode data, then rebuilds the list and its checked row
            	// from it.
            	mOutPutModeManager.updateModeValues();
            	initAdapter();
            	break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    private void initAdapter() {
        // If the manager returns null, only a toast is shown and the list keeps its old adapter.
        mOutInfos = mOutPutModeManager.getOutInfos();
        if (mOutInfos != null) {
            mChecks = new ArrayList<Boolean>(mOutInfos.size());
            for (int i = 0; i < mOutInfos.size(); i++) {
                // In auto mode row 0 is checked; otherwise the row at the manager's current index,
                // or no row if that index is outside the list.
                if (getAutoHDMIMode()) {
                    if (0 == i) {
                        mCurOutInfoIndex = i;
                        mPreOutInfoIndex = i;
                        mChecks.add(true);
                    } else {
                        mChecks.add(false);
                    }
                } else {
                    int index = mOutPutModeManager.getCurrentModeIndex();
                    if (index == i) {
                        mCurOutInfoIndex = i;
                        mPreOutInfoIndex = i;
                        mChecks.add(true);
                    } else {
                        mChecks.add(false);
                    }
                }
            }
            
            mOutInfoAdapter = new OutInfoAdapter(this, mOutInfos, mChecks);
            mListView.setAdapter(mOutInfoAdapter);
        } else {
            Toast.makeText(this, R.string.hdmi_not_supported, Toast.LENGTH_SHORT).show();
        }
    }
    
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.obtainMessage().what = MSG_UPDATE_HDMI;
            // Removing any pending rebuild before the delayed send folds plug broadcasts that
            // arrive within 100 ms into one rebuild.
            mHandler.removeMessages(MSG_UPDATE_HDMI);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_HDMI, 100);
        }
    };
    
    /**
     * The body is empty, so every call in this class drops its message.
     */
    private final void MYLOG(String msg) {
    }
    
    interface HdmiCallback {
        void reset(boolean isNeed);
    }
    
    /**
     * Keeps the lists it is given, not copies, so setSelected changes appear after
     * notifyDataSetChanged.
     */
    public class OutInfoAdapter extends BaseAdapter {

        private List<OutInfo> outInfos;
        private List<Boolean> checks;
        private Context context;

        public OutInfoAdapter(Context context, List<OutInfo> outInfos, List<Boolean> checks) {
            this.context = context;
            this.outInfos = outInfos;
            this.checks = checks;
        }

        @Override
        public int getCount() {
            return outInfos.size();
        }

        @Override
        public Object getItem(int position) {

            return outInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public class ViewHolder {
            TextView desc;
            TextView hz;
            TextView resolution;
            ImageView check;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                ViewHolder viewHolder = null;
                // A new row builds a ViewHolder once and stores it as the view's tag; a recycled
                // row reads it back from the tag.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.layout_hdmi_item, null);
                    viewHolder.desc = (TextView) v.findViewById(R.id.root_rl_item_title_tv4);
                    viewHolder.hz = (TextView) v.findViewById(R.id.hdmi_item_tv);
                    viewHolder.resolution = (TextView) v.findViewById(R.id.hdmi_item_resolution_tv);
                    viewHolder.check = (ImageView) v.findViewById(R.id.root_rl_item_check_iv);
                    v.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                OutInfo outInfo = outInfos.get(position);
                viewHolder.desc.setText(outInfo.title);
                viewHolder.hz.setText(outInfo.hz);
                viewHolder.resolution.setText(outInfo.resolution);
                ImageView imageView = viewHolder.check;
                int visibility = imageView.getVisibility();
                // The checked row shows its check icon and green text; every other row is drawn in
                // white with the icon INVISIBLE, so the icon's space stays in the layout.
                if (checks != null && checks.get(position)) {
                    if (View.VISIBLE != visibility) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    viewHolder.desc.setTextColor(Color.GREEN);
                    viewHolder.hz.setTextColor(Color.GREEN);
                    viewHolder.resolution.setTextColor(Color.GREEN);
                } else {
                    if (View.INVISIBLE != visibility) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.desc.setTextColor(Color.WHITE);
                    viewHolder.hz.setTextColor(Color.WHITE);
                    viewHolder.resolution.setTextColor(Color.WHITE);
                }
            } catch(Exception e) {
                // Any exception while filling the row is printed, and the row is still returned,
                // possibly only partly filled.
                e.printStackTrace();
            }
            return v;
        }

    }
}
