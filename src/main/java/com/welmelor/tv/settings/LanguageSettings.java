/*
 * Lists the system's selectable languages, marks the current one, and switches the device locale
 * when a row is clicked. getLocaleInfoList builds LocaleInfo entries from the system asset
 * locales, sorted by label, and appends the special locales from resources. mChecks is kept
 * parallel to mLocaleInfos, one flag per row. The adapter reads those flags to draw a check mark
 * and green text. A click updates the flags, redraws the list, and pushes the new locale to the
 * system configuration through updateLocale.
 */
package com.welmelor.tv.settings;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LanguageSettings extends Activity {

	public static final String TAG = LanguageSettings.class.getSimpleName();

	/**
	 * An empty no-op, so the log lines in this class have no effect.
	 */
	public static void MYLOG(String s) {
	}

	private List<LocaleInfo> mLocaleInfos;
	private LocaleAdapter mLocaleAdapter;
	private ListView mListView;
	private List<Boolean> mChecks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings_content);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.desc);
		ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.title_icon);
		imageView.setImageResource(R.drawable.application);
		TextView textView = (TextView) relativeLayout.findViewById(R.id.list_item_desc);
		textView.setText(R.string.language_settings);

		mListView = (ListView) findViewById(R.id.listview);
		// The order matters: the flags are changed first, then the list is redrawn so the check
		// moves, and only then is the system locale changed.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				MYLOG("onItemClick." + index);
				setSelected(index);
				//refresh
				mLocaleAdapter.notifyDataSetChanged();
				updateLocale(mLocaleInfos.get(index).locale);
			}
		});
		mLocaleInfos = getLocaleInfoList(this.getResources(), null, null);
		if (mLocaleInfos == null) {
			Toast.makeText(this, R.string.language_not_available_tts, Toast.LENGTH_SHORT).show();
		} else {
			// A row is checked when both its language and its country equal those of the current
			// configuration locale; for example, current en_US checks the en-US row but not en-GB.
			Locale currentLocale = getResources().getConfiguration().locale;
			mChecks = new ArrayList<Boolean>(mLocaleInfos.size());
			for (int i = 0; i < mLocaleInfos.size(); i++) {
				MYLOG(i + " " + mLocaleInfos.get(i).toString());
				if (currentLocale.getCountry().equals(mLocaleInfos.get(i).locale.getCountry())
						&& currentLocale.getLanguage().equals(
								mLocaleInfos.get(i).locale.getLanguage())) {
					mChecks.add(true);
				} else {
					mChecks.add(false);
				}
			}
			mLocaleAdapter = new LocaleAdapter(this, mLocaleInfos, mChecks);
			mListView.setAdapter(mLocaleAdapter);
		}

		MYLOG("onCreate() " + this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Makes the selection exclusive: only the flag at index is set true and all the others false.
	 * An index outside the list leaves every flag false.
	 */
	private void setSelected(int index) {
		for (int i = 0; i < mChecks.size(); i++) {
			if (index == i) {
				mChecks.set(index, true);
			} else {
				mChecks.set(i, false);
			}
		}
	}

	public class LocaleAdapter extends BaseAdapter {
		private Context context;
		private List<LocaleInfo> localeInfos;
		private List<Boolean> checks;

		public LocaleAdapter(Context context, List<LocaleInfo> localeInfos, List<Boolean> checks) {
			this.context = context;
			this.localeInfos = localeInfos;
			this.checks = checks;
		}

		@Override
		public int getCount() {
			return localeInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return localeInfos.get(position);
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
					convertView = LayoutInflater.from(context).inflate(R.layout.music_item, null);
					holder.desc = (TextView) convertView.findViewById(R.id.list_item_desc);
					holder.check = (ImageView) convertView.findViewById(R.id.list_item_check);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.desc.setText(localeInfos.get(position).label);
				ImageView checkView = holder.check;
				int vis = checkView.getVisibility();
				// Both branches set the visibility and the text colour, because recycled rows keep
				// whatever an earlier position left there.
				if (checks != null && checks.get(position)) {
					if (vis != View.VISIBLE) {
						checkView.setVisibility(View.VISIBLE);
					}
					holder.desc.setTextColor(Color.GREEN);
				} else {
					if (View.INVISIBLE != vis) {
						checkView.setVisibility(View.INVISIBLE);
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
			ImageView check;
		}
	}

	/**
	* Returns the list of selectable locales built from the system asset
	* locales, sorted by label, followed by the special locales.
	* @param enableLocales
	*            List of locales that should be included
	* @param disableLocales
	*            List of locales that should be excluded
	*/
	public static List<LocaleInfo> getLocaleInfoList(Resources resources, String[] enableLocales,
			String[] disableLocales) {
		String[] specialLocaleCodes = resources.getStringArray(R.array.special_locale_codes);
		String[] specialLocaleNames = resources.getStringArray(R.array.special_locale_names);
		// Available codes come from the system asset manager, not from this app's resources, so
		// the list reflects the locales the platform ships.
		String[] availLocaleCodes = Resources.getSystem().getAssets().getLocales();
		//filter the locales by the enabled and disabled lists.
		availLocaleCodes = filterLocaleCodes(availLocaleCodes, enableLocales, disableLocales);
		// Sorting puts all codes of one language next to each other, which the relabelling step
		// below relies on to compare only with the previous entry.
		Arrays.sort(availLocaleCodes);
		List<LocaleInfo> infoList = new ArrayList<LocaleInfo>(availLocaleCodes.length);
		int infoListEnd = 0;
		for (String currentCode : availLocaleCodes) {
			// Only codes of the form "ll-CC" (or "ll_CC") are used. Shorter codes such as bare
			// "en" are skipped.
			if (currentCode.length() == 5) {
				// The character at index 2 is not checked, so any five-character code is split
				// into a two-letter language and a two-letter country.
				String language = currentCode.substring(0, 2);
				String country = currentCode.substring(3, 5);
				Locale loc = new Locale(language, country);
				MYLOG(language + " " + country + " "
						+ loc.getDisplayLanguage(loc) + " " + loc.getDisplayCountry(loc));
				boolean isSpecialLocale = false;
				for (int i = 0; i < specialLocaleCodes.length; i++) {
					// Special codes are stored in "ll_CC" form, so the dash is swapped before
					// comparing; a match is skipped here and added at the end instead.
					if (currentCode.replace('-', '_').equals(specialLocaleCodes[i])) {
						isSpecialLocale = true;
						break;
					}
				}
				if (!isSpecialLocale) {
					if (infoListEnd == 0) {
						infoList.add(new LocaleInfo(toTitleCase(loc.getDisplayLanguage(loc)), loc));
					} else {
						// Several countries of one language: label both with the full display name
						if (infoList.get(infoListEnd - 1).locale.getLanguage().equals(language)) {
							// Example: for the sorted codes "en-GB" then "en-US", "en-GB" is first
							// labelled with its language name alone. When "en-US" arrives, both
							// entries get their full display name including the country, so the
							// rows can be told apart. infoListEnd always equals infoList.size()
							// here.
							infoList.get(infoListEnd - 1).label = toTitleCase(
											getDisplayName(infoList.get(infoListEnd - 1).locale,
													specialLocaleCodes, specialLocaleNames));
							infoList.add(new LocaleInfo(toTitleCase(
											getDisplayName(loc, specialLocaleCodes,
													specialLocaleNames)), loc));
						} else {
							String displayName = toTitleCase(loc.getDisplayLanguage(loc));
							infoList.add(new LocaleInfo(displayName, loc));
						}
					}
					infoListEnd++;
				}
			}
		}

		// Compares labels with String.compareTo, so the order follows character codes rather than
		// a locale-aware collation.
		Collections.sort(infoList, new SortLabel());
		int addEnd = infoList.size();

		// Special locales are appended in the resource array's order after the sort, so they
		// always close the list and stay unsorted; their names come from special_locale_names.
		for (String currentCode : specialLocaleCodes) {
			if (currentCode.length() == 5) {
				String language = currentCode.substring(0, 2);
				String country = currentCode.substring(3, 5);
				Locale loc = new Locale(language, country);
				infoList.add(new LocaleInfo(toTitleCase(getDisplayName(loc, specialLocaleCodes,
						specialLocaleNames)), loc));
			}

		}
		return infoList;
	}

	public static class SortLabel implements Comparator<LocaleInfo> {
		@Override
		public int compare(LocaleInfo lhs, LocaleInfo rhs) {
			return lhs.label.compareTo(rhs.label);
		}
	}

	/**
	 * Reads the current global configuration through the activity manager, replaces its locale,
	 * and writes it back. It then notifies BackupManager that the settings provider's data
	 * changed, so the new locale is included in a backup.
	 */
	public static void updateLocale(Locale locale) {
		try {
			IActivityManager am = ActivityManagerNative.getDefault();
			Configuration config = am.getConfiguration();
			config.setLocale(locale);
			am.updateConfiguration(config);
			BackupManager.dataChanged("com.android.providers.settings");
		} catch (RemoteException e) {
			// Intentionally left blank
		}
	}

	/**
	* Filters a list of input locale codes to include those which meet
	* requirements.
	* @param availableLocaleCodes
	*            List of input locale codes to be filtered
	* @param enabledLocales
	*            Enabled locales array
	* @param disabledLocales
	*            Disabled locales array
	* @return List of locales filtered.
	*/
	private static String[] filterLocaleCodes(String[] availableLocaleCodes, String[] enabledLocales,
			String[] disabledLocales) {
		if (availableLocaleCodes == null) {
			return null;
		}
		int enabledLocalesLength;
		boolean useEnabledLocales = false;
		if (enabledLocales != null) {
			enabledLocalesLength = enabledLocales.length;
			useEnabledLocales = true;
		} else {
			enabledLocalesLength = availableLocaleCodes.length;
		}

		// Starts from a copy of the enabled list if one is given, otherwise from a copy of the
		// available codes. Rejected entries are set to null and distinctCodesLength counts the
		// survivors.
		String[] tempCodes;
		if (!useEnabledLocales) {
			tempCodes = availableLocaleCodes.clone();
		} else {
			tempCodes = enabledLocales.clone();
		}
		int endPos = tempCodes.length;

		int codesLength = availableLocaleCodes.length;
		int distinctCodesLength = enabledLocalesLength;
		if (disabledLocales != null) {
			String[] disabledCodes = disabledLocales.clone();
			for (int i = 0; i < enabledLocalesLength; i++) {
				if (tempCodes[i] == null) {
					continue;
				}
				boolean exclude = false;
				for (String code : disabledCodes) {
					if (tempCodes[i].equals(code)) {
						exclude = true;
						break;
					}
				}
				if (exclude) {
					tempCodes[i] = null;
					distinctCodesLength--;
				}
			}
		}
		if (useEnabledLocales) {
			for (int i = 0; i < enabledLocalesLength; i++) {
				if (tempCodes[i] == null) {
					continue;
				}
				boolean include = false;
				for (String code : availableLocaleCodes) {
					if (tempCodes[i].equals(code)) {
						include = true;
						break;
					}
				}
				if (!include) {
					tempCodes[i] = null;
					distinctCodesLength--;
				}
			}
		}
		// Now tempCodes contains valid codes. Compact the non-null codes into
		// a new array.
		if (distinctCodesLength != codesLength) {
			String[] finalCodes = new String[distinctCodesLength];
			int curPos = 0;
			for (int i = 0; i < distinctCodesLength && curPos < endPos; i++, curPos++) {
				while (tempCodes[curPos] == null) {
					curPos++;
				}
				finalCodes[i] = tempCodes[curPos];
			}
			return finalCodes;
		}
		return availableLocaleCodes;
	}

	/**
	 * Only the first character is upper-cased and the rest is kept, for example "français" becomes
	 * "Français".
	 */
	private static String toTitleCase(String s) {
		if (s.length() == 0) {
			return s;
		}

		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	private static String getDisplayName(Locale l, String[] specialLocaleCodes,
			String[] specialLocaleNames) {
		// Locale.toString gives the "ll_CC" form, so it can be matched against the special codes.
		// The name is taken from the parallel array at the same index, otherwise the locale's own
		// display name is used.
		String code = l.toString();

		for (int i = 0; i < specialLocaleCodes.length; i++) {
			if (specialLocaleCodes[i].equals(code)) {
				return specialLocaleNames[i];
			}
		}
		return l.getDisplayName(l);
	}

	/**
	* Holds a locale and the label that should be displayed for it.
	*/
	public static class LocaleInfo {
		static final Collator sCollator = Collator.getInstance();

		public String label;
		public Locale locale;

		public LocaleInfo(String label, Locale locale) {
			this.label = label;
			this.locale = locale;
		}

		@Override
		public String toString() {
			return label + " " + locale.getCountry() + " " + locale.getLanguage();
		}
	}
}
