/*
 * Closes CommentSendActivity's photo dialog and starts taking a photo. The path that
 * takePhotoWithUniqueFile(0) returns is kept in photoPath.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class ReadFileClickListener implements View.OnClickListener {

    final CommentSendActivity activity;

    ReadFileClickListener(CommentSendActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
        activity.photoPath = new String(activity.progressHelper.takePhotoWithUniqueFile(0));
    }
}
