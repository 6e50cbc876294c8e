/*
 * Carries an integer event type and an optional message. Both setters return this, so an event can
 * be built and filled in one chained expression before it is posted.
 */
package com.mivara.wanfantian.event;

public class BaseEvent {
	int eventType;

	public BaseEvent setEventType(int eventType) {
		this.eventType = eventType;
		return this;
	}

	public int getEventType() {
		return eventType;
	}

	String message;

	/**
	 * @param message :提示信息，不一定需要，具体取决于实际需要
	 * @return 便于在发布Event时使用
	 */
	public BaseEvent setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getMessage() {
		return message;
	}

}
