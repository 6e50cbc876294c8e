/*
 * Records the tapped CustomContent as photoTarget on CommentSendActivity, then shows the photo
 * dialog so that its actions can see which item was chosen.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.widget.CustomContent;

class SelectContentClickListener implements View.OnClickListener {

    final CommentSendActivity activity;
    final CustomContent content;

    SelectContentClickListener(CommentSendActivity outerThis, CustomContent c) {
        activity = outerThis;
        content = c;
    }

    @Override
    public void onClick(View v) {
        activity.photoTarget = content;
        activity.showPhotoDialog();
    }
}
