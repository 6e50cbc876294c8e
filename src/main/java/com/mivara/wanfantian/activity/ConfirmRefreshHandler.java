/*
 * Refreshes ConfirmActivity's time label from the order bean's current time text on any message,
 * whatever its what code.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;

class ConfirmRefreshHandler extends Handler{
    
    final ConfirmActivity activity;
    
    ConfirmRefreshHandler( ConfirmActivity outerThis ){
        activity = outerThis;
    }
    
    @Override
    public void handleMessage(Message msg) {
        activity.timeView.setText( activity.orderBean.getTimeText() );
    };
}
