/*
 * Stand-in for the WeChat SDK's IWXAPIEventHandler, written for this build (the SDK can't be had
 * here): takes the answers that IWXAPI.handleIntent finds in the entry activity's intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
