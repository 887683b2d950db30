// Stand-in for Baidu's location result (location service, not available here), filled from an
// android.location.Location.
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNone = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final Location location;
	private final String addrStr;
	private final String time;

	BDLocation(int locType, Location location, String addrStr) {
		this.locType = locType;
		this.location = location;
		this.addrStr = addrStr;
		long millis = location == null ? System.currentTimeMillis() : location.getTime();
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Latitude and longitude are the Android location's own values; they are not converted to the
	 * coordinate type set on LocationClientOption, as the Baidu SDK does.
	 */
	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	public float getRadius() {
		return location == null ? 0 : location.getAccuracy();
	}

	public float getSpeed() {
		return location == null ? 0 : location.getSpeed();
	}

	public int getSatelliteNumber() {
		return location == null || location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
	}

	public String getAddrStr() {
		return addrStr;
	}
}
