/*
 * Click handler that opens the comment author's user profile, passing the owning view's context
 * and the CommentItem2 uid to ActivityNavigator.startUserInfo.
 */
package com.mivara.wanfantian.widget;

import android.view.View;

import com.mivara.wanfantian.bean.CommentItem2;
import com.mivara.wanfantian.untils.ActivityNavigator;

class CircleStateCommentClickListener implements View.OnClickListener {
    /**
     * Only the context of this view is read, and only at click time.
     */
    final CircleStateCommentView commentView;
    final CommentItem2 stateBean;

    CircleStateCommentClickListener(CircleStateCommentView commentView, CommentItem2 partbean) {
        this.commentView = commentView;
        this.stateBean = partbean;
    }

    public void onClick(View v) {
        ActivityNavigator.startUserInfo(this.commentView.context, this.stateBean.uid);
    }
}
