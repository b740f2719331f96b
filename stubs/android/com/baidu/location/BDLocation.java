/*
 * Stand-in for the result class of Baidu's Android location SDK (not served): one location
 * result as the LocationClient stand-in makes it, with only the members the app reads.
 */
package com.baidu.location;

public class BDLocation {
	/** Result of a fix from the GPS receiver */
	public static final int TypeGpsLocation = 61;
	/** No fix: no usable location provider, no permission or no fix in time */
	public static final int TypeCriteriaException = 62;
	/** Result of a fix from the network (cell and Wi-Fi) provider */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(int locType, double latitude, double longitude, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city of the fix (the geocoder's locality), or null without a fix or an address */
	public String getCity() {
		return city;
	}
}
