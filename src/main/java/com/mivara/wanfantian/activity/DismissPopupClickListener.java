/*
 * Only closes CommentSendActivity's photo dialog, leaving photoTarget and any content unchanged.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class DismissPopupClickListener implements View.OnClickListener {

    final CommentSendActivity activity;

    DismissPopupClickListener(CommentSendActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
    }
}
