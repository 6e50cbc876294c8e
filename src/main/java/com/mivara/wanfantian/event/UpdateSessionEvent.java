/*
 * Event wrapping a SessionBean with type UpdateSessionEvent. PushMessageReceiver posts it after
 * SessionTable.saveSession.
 */
package com.mivara.wanfantian.event;

import com.mivara.wanfantian.bean.SessionBean;

public class UpdateSessionEvent extends BaseEvent {
	public SessionBean mSessionBean = null;

	public UpdateSessionEvent(SessionBean SessionBean) {
		mSessionBean = SessionBean;
		eventType = EventType.UpdateSessionEvent;
	}
}
