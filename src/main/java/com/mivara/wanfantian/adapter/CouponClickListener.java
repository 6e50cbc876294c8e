/*
 * Opens CouponListActivity for the adapter's banner, passing its cid and title under "cid" and
 * "action_bar_title". The banner is read at click time, not when the listener is created.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.CouponListActivity;

class CouponClickListener implements View.OnClickListener {
    final CouponAdapter owner;

    CouponClickListener(CouponAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(owner.context, CouponListActivity.class);
        intent.putExtra("cid", owner.banner.getCid());
        intent.putExtra("action_bar_title", owner.banner.getTitle());
        owner.context.startActivity(intent);
    }
}
