/*
 * Only closes CommentStandActivity's photo dialog, changing no other state.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class StandDismissListener implements View.OnClickListener {

    final CommentStandActivity activity;

    StandDismissListener(CommentStandActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void onClick(View v) {
        activity.photoDialog.dismiss();
    }
}
