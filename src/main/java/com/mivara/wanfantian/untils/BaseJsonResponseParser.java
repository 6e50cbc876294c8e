package com.mivara.wanfantian.untils;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Sorts a reply into three outcomes. A reply whose response_params carries a status other than 1
 * is a failure with its message; any other reply is a success with its message, or with the whole
 * body when it has no message (a data reply). A network error or a body that is not JSON is an
 * exception.
 */
public abstract class BaseJsonResponseParser extends TextHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		JSONObject params;
		try {
			params = new JSONObject(content).optJSONObject("response_params");
		} catch (Exception e) {
			onException();
			return;
		}
		String message = params == null ? null : JsonUtils.optString(params, "message", null);
		if (params != null && params.has("status") && JsonUtils.optInt(params, "status", 0) != 1) {
			onFailed(message);
		} else {
			onSucceed(message != null ? message : content);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
		onException();
	}

	protected void onSucceed(String msg) {
	}

	protected void onFailed(String msg) {
	}

	protected void onException() {
	}
}
