/*
 * Shows a full-screen, untitled settings page that lists device details as title/value rows: IP
 * address, Ethernet and Wi-Fi MAC addresses, model number, Android version, build number and
 * kernel version. onCreate sets the header icon and text, then getOutInfos reads each value once
 * through SystemInfoManager and WebUtility. The list is then handed to the inner adapter, which
 * binds each row's two text views. Nothing refreshes the values later, because the other lifecycle
 * overrides only call super.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.tv.utils.WebUtility;

import java.util.ArrayList;
import java.util.List;

public class Info extends Activity {
	private static final String TAG = Info.class.getSimpleName();
	/**
	 * The body is empty, so logging does nothing, but callers still build their message strings
	 * before the call.
	 */
	private final void MYLOG(String s) { }

	private ListView mListView;
	private ArrayList<SystemOutInfo> mOutInfos;
	private OutInfoAdapter mOutInfoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings_content);

		// The shared settings_content layout has a header block; its icon and caption are set here
		// so this page reuses the layout the language page also uses.
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.desc);
		ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.title_icon);
		imageView.setImageResource(R.drawable.information);
		TextView textView = (TextView) relativeLayout.findViewById(R.id.list_item_desc);
		textView.setText(R.string.info_settings);

		mListView = (ListView) findViewById(R.id.listview);

		// This must run before the adapter is built, because the adapter keeps this list reference
		// and reads its size; if it were still null, getCount would throw.
		getOutInfos();
		mOutInfoAdapter = new OutInfoAdapter(this, mOutInfos);
		mListView.setAdapter(mOutInfoAdapter);

		MYLOG("onCreate() " + this);
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	private void getOutInfos() {
		// The capacity of 7 matches the seven rows added below, and rows appear on screen in the
		// order they are added.
		mOutInfos = new ArrayList<SystemOutInfo>(7);
		SystemOutInfo outInfo = null;
		//IP Addresses
		String ipaddress = SystemInfoManager.getDefaultIpAddresses(this);
		outInfo = new SystemOutInfo(getString(R.string.ip_address), ipaddress);
		mOutInfos.add(outInfo);
		//Ethernet MAC
		String ethMac = WebUtility.getMacAddress(this,
				android.net.ConnectivityManager.TYPE_ETHERNET);
		outInfo = new SystemOutInfo(getString(R.string.eth_mac), ethMac);
		mOutInfos.add(outInfo);
		//Wi-Fi MAC
		String wifiMac = WebUtility.getMacAddress(this, android.net.ConnectivityManager.TYPE_WIFI);
		outInfo = new SystemOutInfo(getString(R.string.wifi_mac), wifiMac);
		mOutInfos.add(outInfo);
		// Model number
		String releaseBoardName = SystemInfoManager.getModelNumber();
		outInfo = new SystemOutInfo(getString(R.string.release_board_name), releaseBoardName);
		mOutInfos.add(outInfo);
		// The build version of Android
		String androidVersion = SystemInfoManager.getAndroidVersion();
		outInfo = new SystemOutInfo(getString(R.string.android_version), androidVersion);
		mOutInfos.add(outInfo);
		// The product's build version
		String productBuildVersion = SystemInfoManager.getBuildNumber();
		outInfo = new SystemOutInfo(getString(R.string.product_build_version), productBuildVersion);
		mOutInfos.add(outInfo);
		// The version of Kernel
		String kernelVersion = SystemInfoManager.getKernelVersion();
		outInfo = new SystemOutInfo(getString(R.string.kernel_version), kernelVersion);
		mOutInfos.add(outInfo);
	}

	/**
	 * Uses the same list object the activity filled, so the list has one row per SystemOutInfo and
	 * the position doubles as the item id.
	 */
	public class OutInfoAdapter extends BaseAdapter {
		private Context context;
		private List<SystemOutInfo> outInfos;

		public OutInfoAdapter(Context context, List<SystemOutInfo> outInfos) {
			this.context = context;
			this.outInfos = outInfos;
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
			// Rows are recycled: a new row is inflated without a parent only when none is passed
			// in, and a ViewHolder stored as the view tag saves repeated lookups. Any exception is
			// printed, and the row is returned partly bound, or null if inflation failed.
			try {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.info_output_item, null);
					holder.desc = (TextView) convertView.findViewById(R.id.list_item_desc);
					holder.value = (TextView) convertView.findViewById(R.id.output_value);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				SystemOutInfo currentOutInfo = outInfos.get(position);
				holder.desc.setText(currentOutInfo.title);
				holder.value.setText(currentOutInfo.value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			TextView desc;
			TextView value;
		}
	}

	/**
	 * An immutable pair of a translated label and its value, displayed as the two texts of one
	 * row.
	 */
	public class SystemOutInfo {
		public final String title;
		public final String value;

		protected SystemOutInfo(String title, String value) {
			this.title = title;
			this.value = value;
		}

		@Override
		public String toString() {
			return " title." + title + " " + value;
		}
	}
}
