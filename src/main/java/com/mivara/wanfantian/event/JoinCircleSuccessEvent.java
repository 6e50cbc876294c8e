/*
 * Event that carries a cid string and reports type JoinCircleEvent.
 */
package com.mivara.wanfantian.event;

public class JoinCircleSuccessEvent extends BaseEvent {
	public String mCid = null;
	public JoinCircleSuccessEvent(String cid) {
		eventType = EventType.JoinCircleEvent;
		this.mCid = cid;
	}
}
