/*
 * On click, opens the user info screen for the uid of the detail shown in CommentDetail.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.untils.ActivityNavigator;

class CommentShareClickListener implements android.view.View.OnClickListener {
	final CommentDetail detail;

	CommentShareClickListener(CommentDetail commentdetail) {
		detail = commentdetail;
	}

	@Override
	public void onClick(View view) {
		ActivityNavigator.startUserInfo(detail, detail.detail.uid);
	}
}
