/*
 * Like-count click handler that passes the bound post to the adapter's toggleLike, which does the
 * login check, the pending-request guard and the request.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

import com.mivara.wanfantian.bean.PostItem;

class LikeClickListener2 implements View.OnClickListener {

    final CommentListAdapter owner;
    final PostItem item;

    LikeClickListener2(CommentListAdapter owner, PostItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.toggleLike(item);
    }
}
