/*
 * Click handler that opens the user profile for the bound CommentItem2's uid through
 * ActivityNavigator.startUserInfo, using the owning comment view's context.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.untils.ActivityNavigator;

class CircleStateCommentTapListener implements View.OnClickListener {
    /**
     * Only the context of this view is read, and only at click time.
     */
    final CircleStateCommentView commentView;
    final CommentItem2 stateBean;

    CircleStateCommentTapListener(CircleStateCommentView commentView, CommentItem2 partbeanuser) {
        this.commentView = commentView;
        this.stateBean = partbeanuser;
    }

    public void onClick(View v) {
        ActivityNavigator.startUserInfo(this.commentView.context, this.stateBean.uid);
    }
}
