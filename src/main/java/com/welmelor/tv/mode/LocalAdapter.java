/*
 * Lets a SimpleAdapter row show an app icon straight from a ComponentName stored in the row map.
 * The icon is looked up in IconCache at bind time.
 */
package com.welmelor.tv.mode;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.welmelor.tv.utils.IconCache;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose ImageViews also bind a ComponentName (item_type) to its IconCache icon.
 * Drawable ids (item_sel) and texts bind as in SimpleAdapter.
 */
public class LocalAdapter extends SimpleAdapter {

	public LocalAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ImageView && data instanceof ComponentName) {
					((ImageView) view).setImageDrawable(IconCache.get((ComponentName) data));
					return true;
				}
				// Returning false hands every other view and value back to SimpleAdapter's default
				// binding.
				return false;
			}
		});
	}
}
