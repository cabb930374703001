/*
 * Builds the picker's zone list from a fixed set of ids. Each zone's offset is computed for the
 * current moment, so daylight saving shifts both the label and the order. Each map also carries
 * "offset", an Integer in milliseconds, which the offset sort uses.
 */
package com.welmelor.tv.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The time zones offered for picking, one per region, each as a map of "id" (the time zone id),
 * "name" (its display name) and "gmt" (its offset now, e.g. "GMT+8:00", "GMT-3:30").
 */
public class ZonePicker {

	/**
	 * TimeZone.getTimeZone returns GMT for any id the device does not know, so such an entry shows
	 * as GMT+0:00.
	 */
	private static final String[] ZONE_IDS = {"Pacific/Midway", "Pacific/Honolulu", "America/Anchorage",
			"America/Los_Angeles", "America/Denver", "America/Chicago", "America/New_York", "America/Caracas",
			"America/Halifax", "America/St_Johns", "America/Sao_Paulo", "Atlantic/South_Georgia",
			"Atlantic/Azores", "Europe/London", "Europe/Paris", "Europe/Athens", "Europe/Moscow", "Asia/Tehran",
			"Asia/Dubai", "Asia/Kabul", "Asia/Karachi", "Asia/Kolkata", "Asia/Kathmandu", "Asia/Dhaka",
			"Asia/Yangon", "Asia/Bangkok", "Asia/Shanghai", "Asia/Tokyo", "Australia/Adelaide",
			"Australia/Sydney", "Pacific/Noumea", "Pacific/Auckland", "Pacific/Tongatapu"};

	public static List<HashMap<String, Object>> constructTimezoneList(Context context, boolean sortedByName) {
		long now = System.currentTimeMillis();
		List<HashMap<String, Object>> zones = new ArrayList<HashMap<String, Object>>(ZONE_IDS.length);
		for (String id : ZONE_IDS) {
			TimeZone tz = TimeZone.getTimeZone(id);
			int offset = tz.getOffset(now);
			// Works on the absolute value so the sign is printed only once: -12600000 ms is 210
			// minutes, which gives 3 hours and 30 minutes, "GMT-3:30".
			int minutes = Math.abs(offset) / 60000;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("name", tz.getDisplayName());
			map.put("gmt", String.format("GMT%s%d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60));
			map.put("offset", offset);
			zones.add(map);
		}
		final String key = sortedByName ? "name" : "offset";
		Collections.sort(zones, new Comparator<HashMap<String, Object>>() {
			@SuppressWarnings("unchecked")
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				// Every map holds a String under "name" and an Integer under "offset", so the
				// unchecked cast always compares like with like.
				return ((Comparable<Object>) a.get(key)).compareTo(b.get(key));
			}
		});
		return zones;
	}
}
