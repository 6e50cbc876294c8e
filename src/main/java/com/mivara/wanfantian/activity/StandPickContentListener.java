/*
 * Stores the tapped CustomContent in pendingContent before showing CommentStandActivity's photo
 * dialog, so the dialog's actions can see which item it concerns.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.widget.CustomContent;

class StandPickContentListener implements View.OnClickListener {

    final CommentStandActivity activity;
    final CustomContent content;

    StandPickContentListener(CommentStandActivity outerThis, CustomContent c) {
        activity = outerThis;
        content = c;
    }

    @Override
    public void onClick(View v) {
        activity.pendingContent = content;
        activity.showPhotoDialog();
    }
}
