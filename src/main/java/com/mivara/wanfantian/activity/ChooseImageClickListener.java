/*
 * Closes the photo dialog on CommentSendActivity, then asks its progressHelper to pick an image
 * into the activity's contents list.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class ChooseImageClickListener implements View.OnClickListener {

    final CommentSendActivity activity;

    ChooseImageClickListener(CommentSendActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
        activity.progressHelper.pickImage(1, 1, activity.contents);
    }
}
