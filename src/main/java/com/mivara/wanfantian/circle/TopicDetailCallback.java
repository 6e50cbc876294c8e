/*
 * Handles the reply to a topic-list request for TopicListFragment, in the same way as the place
 * callback. On success the body goes through parseTopics, and on failure ERROR is reported. On
 * both paths the host activity is told afterwards that refreshing has finished, but only when that
 * activity is a TopicDetailAct.
 */
package com.mivara.wanfantian.circle;

import android.support.v4.app.FragmentActivity;

import com.mivara.wanfantian.activity.TopicDetailAct;
import com.mivara.wanfantian.bean.LoadState;

import org.apache.http.Header;

class TopicDetailCallback extends com.loopj.android.http.TextHttpResponseHandler{ 

	private final TopicListFragment fragment;
	
	TopicDetailCallback(TopicListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// If the fragment is detached, getActivity returns null, so the instanceof check below
		// skips refreshComplete.
		FragmentActivity activity = fragment.getActivity();
		
		fragment.handleRequestError(fragment.parseTopics(content),statusCode);
		
		// The fragment itself does not end any refresh indicator, so the host activity's
		// refreshComplete is what does it.
		if (activity instanceof TopicDetailAct) {
			((TopicDetailAct) activity).refreshComplete();
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String content, Throwable error) {
		FragmentActivity activity = fragment.getActivity();
		
		fragment.handleRequestError(LoadState.ERROR,statusCode);
		
		if (activity instanceof TopicDetailAct) {
			((TopicDetailAct) activity).refreshComplete();
		}
		
	}
	
}
