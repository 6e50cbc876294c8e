/*
 * Sets CommentStandActivity's pendingContent to this CustomContent, then opens the photo dialog so
 * that its actions can see which item was tapped.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.widget.CustomContent;

class StandPreviewContentListener implements View.OnClickListener {

    final CommentStandActivity activity;
    final CustomContent content;

    StandPreviewContentListener(CommentStandActivity outerThis, CustomContent c) {
        activity = outerThis;
        content = c;
    }

    @Override
    public void onClick(View v) {
        activity.pendingContent = content;
        activity.showPhotoDialog();
    }
}
