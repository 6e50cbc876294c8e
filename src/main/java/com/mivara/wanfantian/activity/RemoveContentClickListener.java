/*
 * Removes one CustomContent from both the visible flow layout and the activity's contentViews
 * list. Doing both keeps the screen and the list in step.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.widget.CustomContent;

class RemoveContentClickListener implements View.OnClickListener {

    final CommentSendActivity activity;
    final CustomContent content;

    RemoveContentClickListener(CommentSendActivity outerThis, CustomContent c) {
        activity = outerThis;
        content = c;
    }

    @Override
    public void onClick(View v) {
        activity.flowLayout.removeView( content );
        activity.contentViews.remove( content );
    }
}
