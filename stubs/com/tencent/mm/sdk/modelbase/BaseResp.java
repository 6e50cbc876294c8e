/*
 * Stand-in for the WeChat SDK's BaseResp, written for this build (the SDK can't be had here): an
 * answer WeChat sends back to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** Answer codes. */
	public interface ErrCode {
		int ERR_OK = 0;

		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
