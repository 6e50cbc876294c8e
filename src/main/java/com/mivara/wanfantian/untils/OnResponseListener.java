package com.mivara.wanfantian.untils;

/**
 * Reply of ApiClient.post: the body on success, or the error body (possibly null) on failure.
 */
public interface OnResponseListener {
	void onSuccess(String value);

	void onFailure(String content);
}
