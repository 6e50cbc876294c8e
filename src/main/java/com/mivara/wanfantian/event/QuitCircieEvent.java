/*
 * Event that carries a cid string and reports type QuitCircleEvent.
 */
package com.mivara.wanfantian.event;

public class QuitCircieEvent extends BaseEvent {
	public String mCid = null;
	public QuitCircieEvent(String cid) {
		this.mCid = cid;
		eventType = EventType.QuitCircleEvent;
	}
}
