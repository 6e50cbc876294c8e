/*
 * Stand-in for the Baidu location SDK's BDLocation, written for this build (the SDK can't be had
 * here): one position fix as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;

	public static final int TypeNetWorkLocation = 161;

	private final double latitude;

	private final double longitude;

	private final String city;

	private final String cityCode;

	BDLocation(double latitude, double longitude, String city, String cityCode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return 30f;
	}

	public int getLocType() {
		return TypeGpsLocation;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
