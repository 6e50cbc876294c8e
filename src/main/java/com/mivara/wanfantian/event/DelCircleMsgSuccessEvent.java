/*
 * Event that carries a mid string and reports type DelCircleMessageEvent.
 */
package com.mivara.wanfantian.event;

public class DelCircleMsgSuccessEvent extends BaseEvent {
	public String mid;

	public DelCircleMsgSuccessEvent(String mid) {
		this.mid = mid;
		eventType = EventType.DelCircleMessageEvent;
	}
}
