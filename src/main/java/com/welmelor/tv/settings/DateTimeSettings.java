/*
 * Shows two rows in the shared advanced-settings layout: a switch for the automatic time zone,
 * stored in WeatherConfig, and the current time zone, which opens a picker popup. A click on a row
 * goes through the list's item listener to that row's AdvancedInfo callback. Picking a zone sets
 * the system time zone through AlarmManager, moves the check mark and rewrites the zone row's
 * text, so both adapters are notified. The popup's lists are matched by position and must stay
 * aligned.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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

import com.welmelor.tv.mode.WeatherConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Date and time settings: the automatic time zone switch and the time zone picker, in the rows
 * and popup of the advanced settings screen.
 */
public class DateTimeSettings extends Activity {

    /**
     * Rows of the main list. An index here is the position the item listener receives.
     */
    private ArrayList<AdvancedInfo> mOutInfos;
    private OutInfoAdapter mOutInfoAdapter;
    private PopupWindow mPopupWindow;
    /**
     * mZones, mZoneInfos and mChecks are rebuilt together each time the popup opens and are read
     * by position, so index i in each describes the same zone.
     */
    private List<HashMap<String, Object>> mZones;
    private ArrayList<AdvancedInfo> mZoneInfos;
    private ArrayList<Boolean> mChecks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings__aduanced);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_status);
        ((ImageView) relativeLayout.findViewById(R.id.page_logo)).setImageResource(R.drawable.date_icon);
        ((TextView) relativeLayout.findViewById(R.id.tv_status)).setText(R.string.title_date_setting);

        // Final so the switch callback can write the new state back to this same config object.
        final WeatherConfig config = WeatherConfig.getConfig(this);
        mOutInfos = new ArrayList<AdvancedInfo>(2);
        mOutInfos.add(new AdvancedInfo(getString(R.string.date_time_auto_zone), null, null, R.drawable.ic_state_on,
                R.drawable.ic_state_off, -1, config.getTimezoneAuto(), new AdvanceCallback() {
                    public void onClick(AdvancedInfo info) {
                        // The row's state is flipped first, then saved, then the list is notified,
                        // so the redraw shows the new icon.
                        info.state = !info.state;
                        config.setTimezoneAuto(info.state);
                        mOutInfoAdapter.notifyDataSetChanged();
                    }
                }));
        mOutInfos.add(new AdvancedInfo(getString(R.string.date_time_zone), TimeZone.getDefault().getDisplayName(), null,
                -1, -1, R.drawable.grilllevel_on, false, new AdvanceCallback() {
                    public void onClick(AdvancedInfo info) {
                        openZonePopupWindow(info);
                    }
                }));

        ListView listView = (ListView) findViewById(R.id.lv_settings_main);
        mOutInfoAdapter = new OutInfoAdapter(this, mOutInfos, null, R.layout.settings_main_item);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AdvancedInfo info = mOutInfos.get(position);
                // Every row added above passes a callback, so this call never meets a null one.
                // The popup rows are built with a null callback and use their own listener
                // instead.
                info.callback.onClick(info);
            }
        });
        listView.setAdapter(mOutInfoAdapter);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the popup does not outlive the activity's window.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroy();
    }

    /**
     * Lists ZonePicker's zones with the current one checked; picking one sets it as the default
     * time zone.
     */
    private void openZonePopupWindow(final AdvancedInfo zoneRow) {
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_main_pop, null, true);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listView = (ListView) view.findViewById(R.id.lv_settings_main);
        // false asks ZonePicker for offset order, so the list runs from the most negative offset
        // to the most positive.
        mZones = ZonePicker.constructTimezoneList(this, false);
        mZoneInfos = new ArrayList<AdvancedInfo>(mZones.size());
        mChecks = new ArrayList<Boolean>(mZones.size());
        // Checks are set by exact id match. If the default zone is not among ZonePicker's ids,
        // every row stays unchecked.
        String current = TimeZone.getDefault().getID();
        for (HashMap<String, Object> zone : mZones) {
            // The label is the offset and then the display name, e.g. "GMT+8:00 " followed by that
            // zone's name.
            mZoneInfos.add(new AdvancedInfo(zone.get("gmt") + " " + zone.get("name"), null, null, -1, -1, -1, false, null));
            mChecks.add(current.equals(zone.get("id")));
        }
        final OutInfoAdapter adapter = new OutInfoAdapter(this, mZoneInfos, mChecks, R.layout.settings_main_pop_item);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String zoneId = (String) mZones.get(position).get("id");
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setTimeZone(zoneId);
                // Leaves exactly one check set, on the picked position.
                for (int i = 0; i < mChecks.size(); i++) {
                    mChecks.set(i, i == position);
                }
                adapter.notifyDataSetChanged();
                // Writes the new zone's name into the main row. mOutInfoAdapter must be notified
                // too, because zoneRow belongs to its list.
                zoneRow.desc1 = TimeZone.getTimeZone(zoneId).getDisplayName();
                mOutInfoAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        // Centred on screen. The true passed to the constructor makes the popup focusable, so key
        // presses go to its list.
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
