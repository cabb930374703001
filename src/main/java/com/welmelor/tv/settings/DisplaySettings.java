/*
 * Lets the user shrink or enlarge the display through DisplayPositionManager, showing the scale as
 * one of 21 images for rates 80 to 100. onCreate reads the current rate once. After that,
 * screen_rate is kept here and moved by one per D-pad up or down press or button click, clamped by
 * showProgressUI, while the matching zoomIn or zoomOut call goes to the manager. Each step is
 * taken only while the rate is inside the range, so at 80 or 100 neither the image nor the manager
 * changes.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.droidlogic.app.DisplayPositionManager;

public class DisplaySettings extends Activity implements View.OnClickListener{
	 private final static String TAG = DisplaySettings.class.getSimpleName();
	
	 
	private ImageView img_progress_bg;
	
	/**
	 * Holds 21 images indexed by screen_rate - MIN_RATE: rate 80 maps to index 0 and rate 100 to
	 * index 20. Their order must follow the rate.
	 */
	public static int[] progressNum = { R.drawable.progress_80, R.drawable.progress_81,
        R.drawable.progress_82, R.drawable.progress_83, R.drawable.progress_84,
        R.drawable.progress_85, R.drawable.progress_86, R.drawable.progress_87,
        R.drawable.progress_88, R.drawable.progress_89, R.drawable.progress_90, R.drawable.progress_91,
        R.drawable.progress_92, R.drawable.progress_93, R.drawable.progress_94, R.drawable.progress_95,
        R.drawable.progress_96, R.drawable.progress_97, R.drawable.progress_98, R.drawable.progress_99,
        R.drawable.progress_100 };
	
	private final int MAX_RATE = 100;
	private final int MIN_RATE = 80;
	/**
	 * Tracked locally after the first read; each change is one step, and showProgressUI keeps it
	 * within MIN_RATE..MAX_RATE.
	 */
	private int screen_rate = 80;
	
	private ImageButton btn_position_zoom_out = null;
	private ImageButton btn_position_zoom_in = null;
	private DisplayPositionManager mDisplayPositionManager;
	
	
	
	private final void MYLOG(String msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MYLOG("===== onCreate()");
		 setContentView(R.layout.settings__display);
		 RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layout_status);
		 ImageView image_layout = (ImageView) relativeLayout.findViewById(R.id.page_logo);
		 image_layout.setImageResource(R.drawable.prefs_display);
		 TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_status);
		 textView.setText(R.string.prefs_screen_adjust);
		// Created before openScreenAdjustLayout, which reads the current rate from it.
		mDisplayPositionManager = new DisplayPositionManager(getApplicationContext());
		
		openScreenAdjustLayout();

   	}

    @Override
    protected void onResume() {
        super.onResume();
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       
    }
    
    @Override
    protected void onDestroy() {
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

    
    /**
     * Goes by view id: btn_position_zoom_in lowers the rate and calls zoomOut, and
     * btn_position_zoom_out raises it and calls zoomIn, matching the down and up keys below.
     */
    public void onClick(View v) {
        MYLOG("===== onClick()");
        int id = v.getId();
        if(v instanceof ImageButton) {
            if (id == R.id.btn_position_zoom_in) {
                // The range check keeps the image and the manager in step: at 80 neither changes.
                if(screen_rate>MIN_RATE) {
                    showProgressUI(-1);
                    mDisplayPositionManager.zoomOut();
                }
            } else if (id == R.id.btn_position_zoom_out) {
                if(screen_rate<MAX_RATE) {
                    showProgressUI(1);
                    mDisplayPositionManager.zoomIn();
                }
            }
        }    
    }
    
    private void openScreenAdjustLayout(){
        img_progress_bg = (ImageView)findViewById(R.id.img_progress_bg);
        btn_position_zoom_out = (ImageButton)findViewById(R.id.btn_position_zoom_out);
        btn_position_zoom_out.setOnClickListener(this);
        btn_position_zoom_in = (ImageButton)findViewById(R.id.btn_position_zoom_in);
        btn_position_zoom_in.setOnClickListener(this);
        TextView screen_tip_01 = (TextView)findViewById(R.id.screen_tip_01);
        screen_tip_01.requestFocus();
        screen_tip_01.requestFocusFromTouch();
				
		// The manager's value is shown with step 0; showProgressUI clamps it, so a value outside
		// 80..100 shows the image for the nearest end.
		screen_rate = mDisplayPositionManager.getCurrentRateValue();
        showProgressUI(0);
    }
    
    private void closeScreenAdjustLayout(){
    }
    
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Up highlights the zoom-in button image, raises the rate by one and calls zoomIn; down
        // does the reverse. Both return true, marking the key handled.
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            btn_position_zoom_in.setBackgroundResource(R.drawable.position_zoom_in_icon_s);
            btn_position_zoom_out.setBackgroundResource(R.drawable.position_zoom_out_icon_n);
            if(screen_rate<MAX_RATE) {
                showProgressUI(1);
                mDisplayPositionManager.zoomIn();
            }
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(screen_rate>MIN_RATE) {
                showProgressUI(-1);
                mDisplayPositionManager.zoomOut();
            }
            btn_position_zoom_in.setBackgroundResource(R.drawable.position_zoom_in_icon_n);
            btn_position_zoom_out.setBackgroundResource(R.drawable.position_zoom_out_icon_s);
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            closeScreenAdjustLayout();
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        } 
        return super.onKeyDown(keyCode,event);
    }
    
    /**
     * Adds step, clamps to 80..100 and shows progressNum[screen_rate - 80]. For example, at 100 a
     * step of 1 gives 101, clamped to 100, index 20; at 80 a step of -1 gives 79, clamped to 80,
     * index 0.
     */
    private void showProgressUI(int step){
        screen_rate += step;
        if(screen_rate>MAX_RATE) 
            screen_rate = MAX_RATE;
        if(screen_rate<MIN_RATE) 
            screen_rate = MIN_RATE;
        img_progress_bg.setBackgroundResource(progressNum[screen_rate-MIN_RATE]);
    }
    



}
