/*
 * Closes CommentStandActivity's photo dialog and starts taking a photo. The path that
 * takePhotoWithUniqueFile(0) returns is kept in photoPath.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class StandReadFileListener implements View.OnClickListener {

    final CommentStandActivity activity;

    StandReadFileListener(CommentStandActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();

        activity.photoPath = new String( activity.helper.takePhotoWithUniqueFile(0) );
    }
}
