/*
 * Relays QrLoadTask progress from worker threads to the Looper thread this Handler was created on,
 * calling the matching show method there so ImageView updates happen on that thread; a message
 * whose obj is not a QrLoadTask is ignored.
 */
package com.mivara.wanfantian.untils;

import android.os.Handler;
import android.os.Message;

class QrCacheHandler extends Handler {

	final QrCodeLoader manager;
	
	QrCacheHandler(QrCodeLoader manager) {
		this.manager = manager;
	}
	
	// 1: loading started, 2: image written to cache, 3: loading failed
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		int whatMsg = msg.what;
		
		Object msgObj = msg.obj;
		if(null != msgObj && msgObj instanceof QrCodeLoader.QrLoadTask) {
			QrCodeLoader.QrLoadTask task = (QrCodeLoader.QrLoadTask)msg.obj;
			switch (whatMsg) {
			case 1:
				task.showPlaceholder();
				break;
			case 2:
				task.showImage();
				break;
			case 3:
				task.showError();
				break;
			}
		}
		
	}

}
