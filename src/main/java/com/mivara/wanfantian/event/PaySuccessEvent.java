/*
 * Event that carries an rid string and reports type PaySuccessEvent.
 */
package com.mivara.wanfantian.event;

public class PaySuccessEvent extends BaseEvent {
	public String mRid = null;
	public PaySuccessEvent(String rid) {
		eventType = EventType.PaySuccessEvent;
		this.mRid = rid;
	}
}
