/*
 * Removes one CustomContent from both CommentStandActivity's content layout and its contentViews
 * list. Doing both keeps the screen and the list matching.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.widget.CustomContent;

class StandRemoveContentListener implements View.OnClickListener {

    final CommentStandActivity activity;
    final CustomContent content;

    StandRemoveContentListener(CommentStandActivity outerThis, CustomContent c) {
        activity = outerThis;
        content = c;
    }

    @Override
    public void onClick(View v) {
        activity.contentLayout.removeView( content );
        activity.contentViews.remove( content );
    }
}
