/*
 * Lists WeatherCityConfigInfo entries by country full name and filters them by a case-insensitive
 * substring. The first filter run copies the current list into mUnfilteredData. Every later run
 * searches that copy, and publishResults swaps mData to the result.
 */
package com.welmelor.tv.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welmelor.tv.R;

import java.util.ArrayList;

public class CountriesAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<WeatherCityConfigInfo> mData;
	private MyFilter mFilter;
	/**
	 * Snapshot taken from mData on the first filter run and never refreshed afterwards.
	 */
	private ArrayList<WeatherCityConfigInfo> mUnfilteredData;//缓存未过滤的原始数据

	public CountriesAdapter(Context context, ArrayList<WeatherCityConfigInfo> list) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = list;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final WeatherCityConfigInfo weatherCityConfigInfo = (WeatherCityConfigInfo) getItem(position);
		ViewHolder holder = null;
		View rowView;

		// A recycled view without a holder tag is inflated anew rather than reused.
		if (convertView == null || convertView.getTag() == null) {
			rowView = mInflater.inflate(R.layout.dialog_weather_linearlayout, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			rowView = convertView;
		}

		holder.tv_Label.setText(weatherCityConfigInfo.getCountryFullName());
		
		return rowView;
	}

	class ViewHolder {
		TextView tv_Label;

		public ViewHolder(View view) {
			tv_Label = (TextView)view.findViewById(R.id.tv_country);
		}
	}

	@Override
	public Filter getFilter() {
		// Created lazily once, so every caller shares a single filter.
		return (mFilter == null) ? (mFilter = new MyFilter()) : mFilter;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			// performFiltering runs on the Filter's worker thread, and the snapshot is made there.
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<WeatherCityConfigInfo>(mData.size());
				mUnfilteredData.addAll(new ArrayList<WeatherCityConfigInfo>(mData));
			}

			// An empty prefix returns the snapshot list object itself, which restores every entry.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<WeatherCityConfigInfo> list = mUnfilteredData;
				results.values = list;
				results.count = list.size();
			} else {
				String prefixString = prefix.toString().toLowerCase();		//只是转换的小写而已
				final ArrayList<WeatherCityConfigInfo> unfilteredValues = mUnfilteredData;
				final int ilen = unfilteredValues.size();

				ArrayList<WeatherCityConfigInfo> newValues = new ArrayList<WeatherCityConfigInfo>(ilen);				

				for (int i = 0; i < ilen; i++) {
					WeatherCityConfigInfo weatherCityConfigInfo = unfilteredValues.get(i);
					if (weatherCityConfigInfo != null) {
						// Uses contains, not startsWith, so "ger" matches both "Germany" and
						// "Niger".
						final String key = weatherCityConfigInfo.getCountryFullName().toLowerCase();						//只是转换的小写而已
						if (key.contains(prefixString)) {

							newValues.add(weatherCityConfigInfo);
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mData = (ArrayList<WeatherCityConfigInfo>) results.values;

			// An empty result invalidates the data set instead of only notifying a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
		
	}
}
