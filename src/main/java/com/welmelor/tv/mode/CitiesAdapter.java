/*
 * Backs a searchable city list. getView shows whatever mData holds, and on each query the filter
 * swaps mData for the matching subset. The first filtering copies the constructor's list into
 * mUnfilteredData, and every later query searches that copy, so a query can be narrowed or widened
 * again. An empty or null query brings back the full copy.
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

/**
 * Lists city names and filters them by case-insensitive substring, as CountriesAdapter does for
 * countries.
 */
public class CitiesAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	private ArrayList<String> mData;
	private MyFilter mFilter;
	private ArrayList<String> mUnfilteredData;

	public CitiesAdapter(Context context, ArrayList<String> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Reuses the recycled row when one is given; only the row's tv_country text is set.
		View rowView = convertView != null ? convertView
				: mInflater.inflate(R.layout.dialog_weather_linearlayout, null);
		((TextView) rowView.findViewById(R.id.tv_country)).setText(mData.get(position));
		return rowView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null)
			mFilter = new MyFilter();
		return mFilter;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (mUnfilteredData == null) {
				// The snapshot is taken once, before mData is ever replaced, so it holds the full
				// original list. Later changes to the list passed to the constructor are not seen
				// by the filter.
				mUnfilteredData = new ArrayList<String>(mData);
			}

			ArrayList<String> list = mUnfilteredData;
			if (prefix != null && prefix.length() > 0) {
				String prefixString = prefix.toString().toLowerCase();
				list = new ArrayList<String>(mUnfilteredData.size());
				for (String city : mUnfilteredData) {
					// This is a substring match, not a prefix match: "ham" keeps both "Hamburg"
					// and "Birmingham".
					if (city.toLowerCase().contains(prefixString)) {
						list.add(city);
					}
				}
			}
			results.values = list;
			results.count = list.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mData = (ArrayList<String>) results.values;

			// With zero matches the list is invalidated, so the view treats the data as gone
			// rather than merely changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
