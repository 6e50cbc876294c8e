/*
 * Reply-count click handler. Like the row handler, it sends logged-out users to LoginActivity and
 * otherwise opens the comment detail screen for the bound post id.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.bean.PostItem;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.ActivityNavigator;

class ReplyClickListener2 implements View.OnClickListener {
    final CommentListAdapter owner;
    final PostItem item;

    ReplyClickListener2(CommentListAdapter owner, PostItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Login state comes from the stored islogin flag, which defaults to false when unset.
        if(!ParamTable.getBoolean(this.owner.context,ParamTable.ParamKey.islogin, false)){
            Intent intent = new Intent();
            intent.setClass(this.owner.context, LoginActivity.class);
            this.owner.context.startActivity(intent);
        }else{
            ActivityNavigator.startCommentDetail(this.owner.context,item.id);
        }

    }
}
