/*
 * Opens CircleDetailActivity for a tapped circle tag, passing its cid under the "cid" extra.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.view.View;

import com.mivara.wanfantian.activity.CircleDetailActivity;
import com.mivara.wanfantian.bean.CircleInfo;

class TagClickListener implements View.OnClickListener {
	final PlaymatesAdapter adapter;
	final CircleInfo tag;

	TagClickListener(PlaymatesAdapter adapter, CircleInfo tag) {
		this.adapter = adapter;
		this.tag = tag;
	}

	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, CircleDetailActivity.class);
		intent.putExtra("cid", tag.cid);
		// The adapter's context starts the activity, so it must be one that can start activities
		// without a new-task flag, such as an Activity.
		adapter.context.startActivity(intent);
	}
}
