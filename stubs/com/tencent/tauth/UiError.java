/*
 * Stand-in for the QQ SDK's UiError, written for this build (the SDK can't be had here).
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;

	public String errorMessage;

	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return errorMessage;
	}
}
