/*
 * Static getters for the values an info screen displays: network addresses from
 * ConnectivityManager, model, Android release and build string from Build, and the kernel release
 * parsed from /proc/version. No state is kept; each call reads fresh.
 */
package com.welmelor.tv.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Read-only system values shown by Info and Advanced.
 */
public class SystemInfoManager {

	/**
	 * The addresses of the active network joined by ", ", or null when there is none.
	 */
	public static String getDefaultIpAddresses(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = cm.getActiveNetwork();
		LinkProperties prop = (network != null) ? cm.getLinkProperties(network) : null;
		// A network with no addresses also gives null, so callers never get an empty string.
		if (prop == null || prop.getLinkAddresses().isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (LinkAddress address : prop.getLinkAddresses()) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// Each LinkAddress contributes only its host address, without the prefix length.
			sb.append(address.getAddress().getHostAddress());
		}
		return sb.toString();
	}

	public static String getModelNumber() {
		return Build.MODEL;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBuildNumber() {
		return Build.DISPLAY;
	}

	/**
	 * The release from /proc/version, e.g. "4.9.113" from "Linux version 4.9.113 (...) ...".
	 * Null if the file cannot be read.
	 */
	public static String getKernelVersion() {
		String line;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/version"));
			try {
				line = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (line == null) {
			return null;
		}
		// Splitting on single spaces gives "Linux", "version" and then the release, which is why
		// index 2 is the result.
		String[] parts = line.split(" ");
		if (line.startsWith("Linux version ") && parts.length > 2) {
			return parts[2];
		}
		// Any other first line comes back whole and trimmed rather than as null.
		return line.trim();
	}
}
