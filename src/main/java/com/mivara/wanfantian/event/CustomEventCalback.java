/*
 * Single-method callback through which a listener receives a BaseEvent.
 */
package com.mivara.wanfantian.event;

public interface CustomEventCalback {
	public void onEventMainThread(BaseEvent baseEvent);
}
