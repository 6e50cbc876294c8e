/*
 * Stand-in for the Baidu location SDK's LocationClientOption, written for this build (the SDK
 * can't be had here): the options change nothing in the stand-in client, so the setters only
 * accept them.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}
}
