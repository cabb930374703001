/*
 * Builds the list of video output modes offered to the user and forwards mode changes to
 * OutputModeManager. Each load first reads the active output mode to pick the HDMI or CVBS
 * resource table and fills OutInfo entries from it. It then drops HDMI entries that are missing
 * from the display capability list read from sysfs. Each load assigns a new list, so a list taken
 * from getOutInfos earlier is not updated by updateModeValues. getCurrentModeIndex maps the active
 * mode back to a position in the current list.
 */
package com.welmelor.tv.settings;

import android.content.Context;

import com.droidlogic.app.OutputModeManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class OutPutUiManager {
	private final static String TAG = OutPutUiManager.class.getSimpleName();
	private static Context mContext = null;
	private ArrayList<OutInfo> mOutInfos;
	private Runnable setBackRunnable = null;
	private boolean hasRealOutput = false;
	private boolean isNeedShowConfirmDialog = false;
	private OutputModeManager mom;

	private static final void MYLOG(String msg) {
	}

	/**
	 * Static, so every instance shares the table choice last set by getUiMode.
	 */
	private static String mUiMode = "hdmi";

	public OutPutUiManager(Context context, String uiMode) {
		mContext = context;
		mom = new OutputModeManager(context);
		getUiMode();
		initModeValues(mUiMode);
	}

	public OutPutUiManager(Context context) {
		this(context, "hdmi");
	}

	public void updateModeValues() {
		getUiMode();
		initModeValues(mUiMode);
	}

	/**
	 * Falls back to 0 when nothing matches or the list is empty, so callers should check the list
	 * size before indexing with the result.
	 */
	public int getCurrentModeIndex() {
		String currentHdmiMode = mom.getCurrentOutputMode();
		MYLOG("currentHdmiMode." + currentHdmiMode);
		for (int i = 0; i < mOutInfos.size(); i++)
			if (currentHdmiMode.equals(mOutInfos.get(i).value))
				return i;
		return 0;
	}

	/**
	 * Any active mode name containing "cvbs" selects the CVBS table; every other name selects
	 * HDMI.
	 */
	public String getUiMode() {
		if (mom.getCurrentOutputMode().contains("cvbs"))
			mUiMode = "cvbs";
		else
			mUiMode = "hdmi";
		return mUiMode;
	}

	private void initModeValues(String uiMode) {
		init(uiMode);
		filterOutputMode();
	}
	
	

	public boolean isBestOutputmode() {
		return mom.isBestOutputmode();
	}

	public void change2BestMode() {
		mom.setBestMode(null);
	}

	public void setOutputMode(String mode) {
		mom.setBestMode(mode);
	}

	public boolean isHDMIPlugged() {
		return mom.isHDMIPlugged();
	}

	private void filterOutputMode() {
		String filterMode = "";
		MYLOG("filter_mode." + filterMode);
		MYLOG("OutInfos." + mOutInfos.toString());
		if (filterMode.length() != 0) {
			String[] modes = filterMode.split(",");
			for (int i = 0; i < modes.length; i++) {
				for (int j = mOutInfos.size() - 1; j >= 0; j--) {
					if (mOutInfos.get(j).value.equals(modes[i])) {
						MYLOG("filter_mode." + mOutInfos.get(j));
						mOutInfos.remove(j);
					}
				}
			}
		}
		// If the capability list cannot be read, is empty or contains "null", the table is kept
		// unfiltered rather than emptied.
		String hdmiList = getHdmiSupportList();
		MYLOG("HdmiSupportList." + hdmiList);
		MYLOG("OutInfos." + mOutInfos.toString());
		if (hdmiList == null || hdmiList.length() == 0 || hdmiList.contains("null"))
			return;
		// Walks backwards so each removal leaves the unvisited lower indexes intact; the check is
		// a substring test on the comma-joined list.
		for (int i = mOutInfos.size() - 1; i >= 0; i--) {
			if (!hdmiList.contains(mOutInfos.get(i).value)) {
				MYLOG("unSupport." + mOutInfos.get(i));
				mOutInfos.remove(i);
			}
		}
	}

	/**
	 * Joins lines with a comma after each one, e.g. lines "1080p60hz*" and "720p60hz" give
	 * "1080p60hz,720p60hz,". Returns null if the file is missing or a read fails.
	 */
	private String getHdmiSupportList() {
		StringBuilder list = new StringBuilder();
		try {
			FileReader fr = new FileReader("/sys/class/amhdmitx/amhdmitx0/disp_cap");
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					if (line != null) {
						MYLOG("disp_cap." + line);
						// the preferred mode is marked with a trailing '*'
						if (line.contains("*")) {
							list.append(line.substring(0, line.length() - 1));
						} else {
							list.append(line);
						}
						list.append(",");
					}
				}
				fr.close();
				br.close();
				return list.toString();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					br.close();
				} catch (IOException closeError) {
				}
			}
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The values, hzs and resolutions arrays must each be at least as long as their titles array.
	 * Only the loop matching uiMode runs, so the list holds one table, and any other uiMode yields
	 * an empty list.
	 */
	private void init(String uiMode) {
		final String[] titles = mContext.getResources().getStringArray(R.array.output_mode_titles);
		final String[] values = mContext.getResources().getStringArray(R.array.output_mode_values);
		final String[] hzs = mContext.getResources().getStringArray(R.array.output_mode_hzs);
		final String[] resolutions = mContext.getResources().getStringArray(R.array.output_mode_resolutions);
		final String[] cvbsTitles = mContext.getResources().getStringArray(R.array.cvbs_mode_titles);
		final String[] cvbsValues = mContext.getResources().getStringArray(R.array.cvbs_mode_values);
		final String[] cvbsHzs = mContext.getResources().getStringArray(R.array.cvbs_mode_hzs);
		final String[] cvbsResolutions = mContext.getResources().getStringArray(R.array.cvbs_mode_resolutions);
		final ArrayList<OutInfo> outInfos = new ArrayList<OutInfo>(titles.length + cvbsTitles.length);
		OutInfo outInfo;
		for (int i = 0; i < titles.length && "hdmi".equals(uiMode); i++) {
			outInfo = new OutInfo(titles[i], values[i], hzs[i], resolutions[i]);
			outInfos.add(outInfo);
			MYLOG("hdmi_" + i + " " + outInfo.toString());
		}
		for (int i = 0; i < cvbsTitles.length && "cvbs".equals(uiMode); i++) {
			outInfo = new OutInfo(cvbsTitles[i], cvbsValues[i], cvbsHzs[i], cvbsResolutions[i]);
			outInfos.add(outInfo);
			MYLOG("cvbs_" + i + " " + outInfo.toString());
		}
		mOutInfos = outInfos;
	}

	public ArrayList<OutInfo> getOutInfos() {
		return mOutInfos;
	}

	/**
	 * title is what the user sees; value is the mode name compared with the active output and with
	 * the capability list.
	 */
	public class OutInfo {
		public final String title;
		public final String value;
		public final String hz;
		public final String resolution;

		protected OutInfo(String title, String value, String hz, String resolution) {
			this.title = title;
			this.value = value;
			this.hz = hz;
			this.resolution = resolution;
		}

		@Override
		public String toString() {
			return " title." + title + " " + hz + " " + resolution + " " + value;
		}
	}

}
