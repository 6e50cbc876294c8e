/*
 * Event carrying three counts. The constructor's second argument goes to mConcern_num and its
 * fourth to mConcerned_num.
 */
package com.mivara.wanfantian.event;

public class LoadPlayMateEvent extends BaseEvent{
	public int mFriends_num = 0;
	public int mConcerned_num = 0;
	public int mConcern_num = 0;

	public LoadPlayMateEvent(int eventType, int friends, int conccer, int concerned) {
		this.eventType = eventType;
		mFriends_num = friends;
		mConcerned_num = concerned;
		mConcern_num = conccer;
	}
}
