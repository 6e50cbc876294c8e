/*
 * Handles upload messages for CommentStandNextAct, each carrying an UploadResult in msg.obj. Code
 * 0 closes loading and, for a non-empty item list, shows a confirm dialog that starts the upload.
 * Code 1 posts the comment with the items. Code 2 changes the visible progress message.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.wanfantian.bean.UploadResult;
import com.mivara.wanfantian.untils.DialogUtils;

class CommentStandHandler extends Handler {

    final CommentStandNextAct activity;

    CommentStandHandler(CommentStandNextAct outerThis) {
        activity = outerThis;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message with no object is ignored, because each branch casts and reads it.
        if( msg != null && msg.obj != null ){
            UploadResult pay = (UploadResult) msg.obj;
            switch( msg.what ){
            case 0:
                activity.dismissLoading();
                // An empty or null item list closes the loading indicator without asking anything.
                if( pay.items != null && pay.items.size()>0 ){
                    DialogUtils.showDialog( activity, "提示", pay.message, new StandConfirmSubmitListener( this, pay ) );
                }
                break;
            case 1:
                activity.dismissLoading();
                activity.postComment( pay.items );
                break;
            case 2:
                // The text is changed only while the progress dialog is present and visible.
                if( activity.progressDialog != null && activity.progressDialog.isShowing() ){
                    activity.progressDialog.setMessage( pay.message );
                }
                 break;
            default:
                break;
            }
        }
    }

}
