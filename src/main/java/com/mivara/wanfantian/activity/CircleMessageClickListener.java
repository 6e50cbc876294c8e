package com.mivara.wanfantian.activity;

import android.view.View;

/**
 * On click, opens the share dialog for the given message with the activity's current share text
 * and image, but only while the network is available.
 */
class CircleMessageClickListener implements android.view.View.OnClickListener {
	final CircleMessageDetailActivity detailActivity;
	final String messageId;

	CircleMessageClickListener(CircleMessageDetailActivity circlemessagedetailactivity, String s) {
		detailActivity = circlemessagedetailactivity;
		messageId = s;
	}

	@Override
	public void onClick(View view) {
		if (detailActivity.isNetworkAvailable())
			detailActivity.showShareDialog(messageId, detailActivity.shareText, detailActivity.shareImageUrl);
	}
}
