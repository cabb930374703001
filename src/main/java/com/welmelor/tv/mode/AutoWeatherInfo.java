/*
 * A plain holder for the location found for the box's public IP, filled field by field through its
 * setters. Only country code, city and time zone can be read back; ip, country name and region
 * name are stored but have no getters here.
 */
package com.welmelor.tv.mode;

/**
 * Where the box's public IP address is, as the IP-to-city service answers it. The time zone is the
 * offset from GMT, e.g. "+08:00".
 */
public class AutoWeatherInfo {

	private String ip;
	private String countryCode;
	private String countryName;
	private String regionName;
	private String city;
	private String timeZone;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
