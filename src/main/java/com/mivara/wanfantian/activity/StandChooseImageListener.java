/*
 * Closes CommentStandActivity's photo dialog, then asks its helper to pick an image into the
 * selectedPhotos list.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class StandChooseImageListener implements View.OnClickListener {

    final CommentStandActivity activity;

    StandChooseImageListener(CommentStandActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
        activity.helper.pickImage( 1, 1, activity.selectedPhotos );
    }
}
