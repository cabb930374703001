/*
 * Binds AdvancedInfo entries to rows of a layout chosen by the caller, reusing row views through a
 * ViewHolder stored as the view tag. Each row shows a title, two subtitles that are hidden when
 * null, a state icon chosen by the entry's boolean from its on and off image ids, an arrow icon,
 * and a check mark. The check mark is driven by the optional checks list, which is read at the
 * same position as the entries. An image id of -1 means "no image" and hides that icon.
 */
package com.welmelor.tv.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class OutInfoAdapter extends BaseAdapter {
	private Context context;
	private List<AdvancedInfo> outInfos;
	private List<Boolean> checks;
	/**
	 * A layout resource id; it must contain every view id looked up in getView.
	 */
	private int layout;

	public OutInfoAdapter(Context context, List<AdvancedInfo> outInfos, List<Boolean> checks,
			int layout) {
		this.context = context;
		this.outInfos = outInfos;
		this.checks = checks;
		this.layout = layout;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// If the layout lacks one of these ids, the holder field stays null. The first
				// setText or setVisibility on it then throws, and the exception is printed in the
				// catch below.
				convertView = LayoutInflater.from(context).inflate(layout, null);
				holder.desc = (TextView) convertView.findViewById(R.id.list_item_desc);
				holder.desc1 = (TextView) convertView.findViewById(R.id.list_item_desc1);
				holder.desc2 = (TextView) convertView.findViewById(R.id.list_item_desc2);
				holder.state = (ImageView) convertView.findViewById(R.id.list_item_state_enable);
				holder.arrow = (ImageView) convertView.findViewById(R.id.list_item_arrow_img);
				holder.check = (ImageView) convertView.findViewById(R.id.list_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AdvancedInfo mAdvancedInfo = outInfos.get(position);
			holder.desc.setText(mAdvancedInfo.desc);
			// Both visibility branches are set on each bind, because a recycled row may come from
			// an entry whose subtitle was present or absent.
			if (null == mAdvancedInfo.desc1) {
				holder.desc1.setVisibility(View.GONE);
			} else {
				holder.desc1.setVisibility(View.VISIBLE);
			}
			holder.desc1.setText(mAdvancedInfo.desc1);
			if (null == mAdvancedInfo.desc2) {
				holder.desc2.setVisibility(View.GONE);
			} else {
				holder.desc2.setVisibility(View.VISIBLE);
			}
			holder.desc2.setText(mAdvancedInfo.desc2);
			// The state flag picks which resource id to show; -1 for the chosen side hides the
			// icon and clears its drawable, so a recycled row does not keep an old image.
			if (mAdvancedInfo.state) {// on
				if (-1 != mAdvancedInfo.state_on_img) {
					holder.state.setVisibility(View.VISIBLE);
					holder.state.setImageResource(mAdvancedInfo.state_on_img);
				} else {
					holder.state.setVisibility(View.GONE);
					holder.state.setImageDrawable(null);
				}
			} else {// off
				if (-1 != mAdvancedInfo.state_off_img) {
					holder.state.setVisibility(View.VISIBLE);
					holder.state.setImageResource(mAdvancedInfo.state_off_img);
				} else {
					holder.state.setVisibility(View.GONE);
					holder.state.setImageDrawable(null);
				}
			}
			if (-1 != mAdvancedInfo.arrow_img) {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.arrow.setImageResource(mAdvancedInfo.arrow_img);
			} else {
				holder.arrow.setVisibility(View.GONE);
				holder.arrow.setImageDrawable(null);
			}

			ImageView checkView = holder.check;
			int vis = checkView.getVisibility();
			// When checks is non-null it must have an entry for every position; checked rows show
			// the mark with green text. On unchecked rows a mark that is already INVISIBLE is left
			// as it is, while any other state becomes GONE, and the text returns to white.
			if (checks != null && checks.get(position)) {
				if (vis != View.VISIBLE) {
					checkView.setVisibility(View.VISIBLE);
				}
				holder.desc.setTextColor(Color.GREEN);
			} else {
				if (View.INVISIBLE != vis) {
					checkView.setVisibility(View.GONE);
				}
				holder.desc.setTextColor(Color.WHITE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		TextView desc;
		TextView desc1;
		TextView desc2;

		ImageView state;
		ImageView arrow;
		ImageView check;
	}
}
