/*
 * Stand-in for the Baidu location SDK's LocationClientOption, written for this build (the SDK
 * can't be had here): the options are kept but change nothing in the stand-in client.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;

	String coorType;

	int scanSpan;

	boolean needAddress;

	LocationMode locationMode;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
