/*
 * Extends the image-and-string pair with two text fields. Its toString appends them to the
 * parent's text, so a log line shows all four values.
 */
package com.welmelor.tv.mode;

/**
 * A video ad entry: its preview image and video path, with the ad's version and description.
 */
public class VadsBmpAndStrInfo extends BmpAndStrInfo {

	private String version;
	private String desc;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return super.toString() + " version." + version + " desc." + desc;
	}
}
