/*
 * Opens CircleDetailActivity for the adapter's current circle, passing its cid under the "cid"
 * extra; the listener is attached to the whole header row.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.CircleDetailActivity;

class OpenCircleDetailListener implements View.OnClickListener {
    final CircleMessageAdapter adapter;

    OpenCircleDetailListener(CircleMessageAdapter _this) {
        adapter = _this;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context,
                CircleDetailActivity.class);
        intent.putExtra("cid", adapter.circleInfo.cid);
        adapter.context.startActivity(intent);
    }
}
