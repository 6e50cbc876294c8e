/*
 * Click handler for a comment row's avatar; it opens the author's user-info screen for the bound
 * post's uid through the adapter's context, with no login check first.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.untils.ActivityNavigator;

class AvatarClickListener implements View.OnClickListener {
    final CommentListAdapter owner;
    final PostItem item;

    AvatarClickListener(CommentListAdapter owner, PostItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.startUserInfo(owner.context, item.uid);
    }
}
