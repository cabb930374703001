/*
 * Shows the current time in a clock view inflated from a layout, with a separate AM/PM label in
 * 12-hour mode. Attaching registers a receiver for minute ticks, clock changes and time-zone
 * changes, plus an observer on the system date-format setting, and detaching removes both. Every
 * trigger posts refreshTimeAndDateDisplay to the view's handler. The receiver and observer only
 * post while the window has focus, so regaining focus posts one refresh to catch up.
 */
package com.welmelor.tv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.tv.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DigitalClockOfTime extends RelativeLayout {
	private final static String TAG = DigitalClockOfTime.class.getSimpleName();
	public static void LOG(String msg) {
	}
	
	private Context mContext;
	private View mDigitalClockContainer;
	private TextView mTimeText;
	private TextView mAMPMText;
	/**
	 * True from the registrations in onAttachedToWindow until their removal in
	 * onDetachedFromWindow; a repeated attach or detach is a no-op.
	 */
	private boolean mAttached;
	/**
	 * Mirrors the last window-focus state; while false, ticks and setting changes are dropped
	 * instead of refreshing the text.
	 */
	private boolean mFocused;
	/**
	 * Replaced by the system date-format setting whenever that setting is non-null and non-empty;
	 * otherwise keeps its previous value.
	 */
	private String DATE_FORMAT = "dd-MM-yyyy";
	private final TimeChangedReceiver mTimeChangedReceiver = new TimeChangedReceiver();
	/**
	 * Built without a Handler, so onChange may run off the UI thread; the read and refresh are
	 * posted to the view's handler, which is null while the view is detached.
	 */
	private ContentObserver mDateFormatObserver = new ContentObserver(null){
		@Override
		public void onChange(boolean selfChange) {
			if (mFocused && getHandler() != null){
				getHandler().post(new Runnable(){
					public void run(){
						String dateFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
						LOG("date format changed dateFormat." + dateFormat);
						if (dateFormat != null && !dateFormat.isEmpty()){
							DATE_FORMAT = dateFormat;
							LOG("dateFormat != null.DATE_FORMAT=" + DATE_FORMAT + "@");
						}
						refreshTimeAndDateDisplay();
					}
				});
			}
			
			super.onChange(selfChange);
		}
	};

	public DigitalClockOfTime(Context context) {
		super(context);
		initializeDigitalClock(context);
	}

	public DigitalClockOfTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeDigitalClock(context);
	}
	
	public DigitalClockOfTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeDigitalClock(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LOG("onAttachedToWindow()");
		
        if (!mAttached) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            
            mContext.registerReceiver(mTimeChangedReceiver, filter);
            
            // Read once here so that a format set while the view was detached is picked up; the
            // observer covers later changes.
            String dateFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
            LOG("onAttachedToWindow() dateFormat." + dateFormat);
            if (dateFormat != null && !dateFormat.isEmpty()){
            	DATE_FORMAT = dateFormat;
            }
            
            // Passing true also reports changes to URIs below the setting's URI.
            mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.DATE_FORMAT), true, mDateFormatObserver);
            refreshTimeAndDateDisplay();
            mAttached = true;
        }
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		LOG("onDetachedFromWindow()");
		
		if (mAttached) {
            // Only reached after a matching registration, since unregistering a receiver that was
            // never registered throws IllegalArgumentException.
            mContext.unregisterReceiver(mTimeChangedReceiver);
            mContext.getContentResolver().unregisterContentObserver(mDateFormatObserver);
            mAttached = false;
        }
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		LOG("onWindowFocusChanged()." + hasWindowFocus);
		mFocused = hasWindowFocus;
		
		// Posted rather than run inline; this refresh covers ticks skipped while focus was away.
		if (hasWindowFocus && getHandler() != null){
			getHandler().post(new Runnable(){
				public void run(){
					String dateFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
					LOG("date format changed dateFormat." + dateFormat);
					if (dateFormat != null && !dateFormat.isEmpty()){
						DATE_FORMAT = dateFormat;
						LOG("dateFormat != null.DATE_FORMAT=" + DATE_FORMAT + "@");
					}
					refreshTimeAndDateDisplay();
				}
			});
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	private void initializeDigitalClock(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDigitalClockContainer = inflater.inflate(R.layout.digital_clock_of_time, this);
		
		LOG("initializeDigitalClock()");
		
		mTimeText = (TextView) mDigitalClockContainer.findViewById(R.id.dcot_time_text);
		mAMPMText = (TextView) mDigitalClockContainer.findViewById(R.id.dcot_ampm_text);
	}
	
	/**
	 * Formats the current local time in the default zone. In 24-hour mode 14:05 shows as "14:05"
	 * with the AM/PM label cleared; in 12-hour mode it shows "2:05" with the PM string. In 12-hour
	 * mode 00:30 shows "12:30" with the AM string, since "h" runs from 1 to 12.
	 */
	private void refreshTimeAndDateDisplay(){
		final Calendar timeRightNow = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		Date now = timeRightNow.getTime();
		
		SimpleDateFormat formatter;
		if (DateFormat.is24HourFormat(mContext)){
			formatter= new SimpleDateFormat("HH:mm");
			mAMPMText.setText(null);
		}else{
			formatter= new SimpleDateFormat("h:mm");
			if (timeRightNow.get(Calendar.AM_PM) == Calendar.AM){
				mAMPMText.setText(getResources().getString(R.string.time_am));
			}else{
				mAMPMText.setText(getResources().getString(R.string.time_pm));
			}
		}
		
		String timeString = formatter.format(now);
		mTimeText.setText(timeString);
	}
	
	/**
	 * Receives the tick, time and zone broadcasts registered on attach; ACTION_TIME_TICK arrives
	 * once a minute.
	 */
	final class TimeChangedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mFocused && getHandler() != null){
				getHandler().post(new Runnable(){
					public void run(){
						refreshTimeAndDateDisplay();
					}
				});
			}
		}
	}
}
