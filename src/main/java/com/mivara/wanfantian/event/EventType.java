/*
 * Integer codes stored in BaseEvent.eventType. The values 1 through 9 each appear once, so a new
 * event type needs a number not used here.
 */
package com.mivara.wanfantian.event;

public class EventType {
	//聊天消息
	public final static int ChatEvent = 1;

	public final static int JoinCircleEvent = 2;

	public final static int DelCircleMessageEvent = 7;

	//玩伴数
	public final static int LoadPlayMateEvent = 3;

	public final static int NewMessaeEvent = 4;

	public final static int UpdateSessionEvent = 5 ;

	public final static int QuitCircleEvent = 6 ;

	public final static int LoginSuccessEvent = 8 ;

	public final static int PaySuccessEvent = 9 ;
}
