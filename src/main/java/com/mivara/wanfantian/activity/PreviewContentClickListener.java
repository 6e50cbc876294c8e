/*
 * Stores the tapped CustomContent in photoTarget, then opens the photo dialog, so the dialog's
 * actions can see which item was chosen.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.widget.CustomContent;

class PreviewContentClickListener implements View.OnClickListener {

    final CommentSendActivity activity;
    final CustomContent content;

    PreviewContentClickListener(CommentSendActivity outerThis, CustomContent c) {
        activity = outerThis;
        content = c;
    }

    @Override
    public void onClick(View v) {
        activity.photoTarget = content;
        activity.showPhotoDialog();
    }
}
