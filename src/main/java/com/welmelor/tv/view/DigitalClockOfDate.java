/*
 * Composite view that fills inflated text fields with today's full date in a configurable pattern,
 * the weekday name, two-digit day, month name and year. On attach it registers for date, time and
 * timezone broadcasts and for changes to the system date-format setting, loads that setting and
 * draws once; on detach it undoes both registrations. Later redraws are posted to the view's
 * handler and only while the window has focus, and gaining focus rereads the setting and redraws,
 * so changes made while unfocused are caught up then.
 */
package com.welmelor.tv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.provider.Settings;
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

/**
 * Widget showing the current date, day, month, year and weekday.
 */
public class DigitalClockOfDate extends RelativeLayout{
    private static final String TAG=DigitalClockOfDate.class.getSimpleName();
    private Context mContext;
    
    private TextView mMonthText;
    private TextView mDayText;
    private TextView mWeekOfDateText;
    private TextView mDateText;
    private TextView mYearText;
    private View mDigitalClockContainer;

    /**
     * Pattern for mDateText; starts as day-month-year and is replaced by the system date-format
     * setting whenever that is non-empty.
     */
    private String DATE_FORMAT = "dd-MM-yyyy";

    /**
     * mAttached pairs each registration with one unregistration; mFocused gates redraws from the
     * observer and the receiver.
     */
    private boolean mAttached,mFocused;

    private final TimeChangedReceiver mTimeChangedReceiver = new TimeChangedReceiver();

    public DigitalClockOfDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeDigitalClock(context);
    }

    public DigitalClockOfDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeDigitalClock(context);
    }

    public static void LOG(String msg){
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG("onAttachedToWindow()");
        // Guarded so a second attach does not register the receiver and observer twice.
        if (!this.mAttached) {
            IntentFilter filter = new IntentFilter();
            // Only date, clock and timezone changes are listened for, so the display updates on a
            // day change, not every minute.
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            this.mContext.registerReceiver(this.mTimeChangedReceiver, filter);

            String dateFormat= Settings.System.getString(this.mContext.getContentResolver(), Settings.System.DATE_FORMAT);
            LOG("onAttachedToWindow() dateFormat."+dateFormat);
            if((dateFormat!=null) && (!dateFormat.isEmpty())){
                DATE_FORMAT= dateFormat;
            }
            // true also reports changes to descendant URIs of the setting.
            this.mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.DATE_FORMAT),true, this.mDateFormatObserver);

            refreshTimeAndDateDisplay();

            this.mAttached = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG("onDetachedFromWindow()");
        if (this.mAttached) {
            // Undone only when registered, since unregisterReceiver throws
            // IllegalArgumentException for a receiver it does not hold.
            this.mContext.unregisterReceiver(this.mTimeChangedReceiver);
            this.mContext.getContentResolver().unregisterContentObserver(this.mDateFormatObserver);
            this.mAttached = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LOG("onWindowFocusChanged()."+hasWindowFocus);
        this.mFocused = hasWindowFocus;
        if (hasWindowFocus) {
            // getHandler() is null while detached, so no redraw is posted then.
            if(getHandler()!=null){
                getHandler().post(new Runnable() {
                    public void run() {
                        String dateFormat = Settings.System.getString(DigitalClockOfDate.this.mContext.getContentResolver(), Settings.System.DATE_FORMAT);
                        LOG("date format changed dateFormat." + dateFormat);
                        if ((dateFormat != null) && (!dateFormat.isEmpty())) {
                            DigitalClockOfDate.this.DATE_FORMAT = dateFormat;
                            LOG("dateFormat != null.DATE_FORMAT=" + DigitalClockOfDate.this.DATE_FORMAT + "@");
                        }
                        DigitalClockOfDate.this.refreshTimeAndDateDisplay();
                    }
                });
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Built with a null Handler, so onChange runs on whatever thread delivers it; posting to the
     * view's handler moves the read and redraw onto the UI thread.
     */
    private ContentObserver mDateFormatObserver=new  ContentObserver(null){
        @Override
        public void onChange(boolean selfChange) {
            if ((DigitalClockOfDate.this.mFocused) && (DigitalClockOfDate.this.getHandler() != null)) {
                DigitalClockOfDate.this.getHandler().post(new Runnable() {
                    public void run() {

                        String dateFormat = Settings.System.getString(DigitalClockOfDate.this.mContext.getContentResolver(), Settings.System.DATE_FORMAT);
                        LOG("date format changed dateFormat." + dateFormat);
                        if ((dateFormat != null) && (!dateFormat.isEmpty())) {
                            DigitalClockOfDate.this.DATE_FORMAT = dateFormat;
                            LOG("dateFormat != null.DATE_FORMAT=" + DigitalClockOfDate.this.DATE_FORMAT + "@");
                        }
                        DigitalClockOfDate.this.refreshTimeAndDateDisplay();
                    }
                });
            }
            super.onChange(selfChange);
        }
    };

    private void initializeDigitalClock(Context context) {
        this.mContext = context;
        // With this as root, the layout is attached to this view and this view is returned, so the
        // lookups below search its children.
        this.mDigitalClockContainer = ((LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.digital_clock_of_date,this);
        LOG("initializeDigitalClock()");
        this.mMonthText = ((TextView)this.mDigitalClockContainer.findViewById(R.id.digital_clock_of_date_month_textview));
        this.mDayText = ((TextView)this.mDigitalClockContainer.findViewById(R.id.digital_clock_of_date_day_textview));
        this.mWeekOfDateText = ((TextView)this.mDigitalClockContainer.findViewById(R.id.digital_clock_of_date_week_of_date_textview));
        this.mDateText = ((TextView)this.mDigitalClockContainer.findViewById(R.id.digital_clock_of_data_date_textview));
        this.mYearText = ((TextView)this.mDigitalClockContainer.findViewById(R.id.digital_clock_of_date_year_textview));
    }

    /**
     * Rebuilds all five texts from one moment, so the fields agree even across midnight. The
     * patterns use the default locale, so weekday and month names follow it.
     */
    private void refreshTimeAndDateDisplay() {
        Calendar timeRightNow = Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault());
        Date now = timeRightNow.getTime();
        String dateString;

        LOG("refresh.DATE_FORMAT."+DATE_FORMAT);

        // DATE_FORMAT must be a pattern SimpleDateFormat accepts, or the constructor throws
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        dateString = formatter.format(now);
        LOG("refresh.dateString."+dateString);
        mDateText.setText(dateString);

        formatter = new SimpleDateFormat("EEEE");
        mWeekOfDateText.setText(formatter.format(now));

        formatter = new SimpleDateFormat("dd");
        mDayText.setText(formatter.format(now));

        formatter = new SimpleDateFormat("MMMM");
        mMonthText.setText(formatter.format(now));

        formatter = new SimpleDateFormat("yyyy");
        mYearText.setText(formatter.format(now));
    }

    /**
     * Ignores the broadcast unless focused and attached; the next focus gain redraws anyway.
     */
    final class TimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DigitalClockOfDate.this.mFocused && DigitalClockOfDate.this.getHandler()!=null) {
                DigitalClockOfDate.this.getHandler().post(new Runnable() {
                    public void run() {
                        DigitalClockOfDate.this.refreshTimeAndDateDisplay();
                    }
                });
            }
        }
    }

}
