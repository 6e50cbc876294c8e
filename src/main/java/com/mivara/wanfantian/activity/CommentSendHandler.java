/*
 * Reacts to upload messages for CommentSendActivity, each carrying an UploadResult in msg.obj.
 * Code 0 closes the loading indicator and, when there are items, asks the user to confirm before
 * uploading. Code 1 sends the post with the items. Code 2 updates the progress text.
 */
package com.mivara.wanfantian.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.wanfantian.bean.UploadResult;
import com.mivara.wanfantian.untils.DialogUtils;

class CommentSendHandler extends Handler {

    final CommentSendActivity activity;

    CommentSendHandler(CommentSendActivity outerThis) {
        activity = outerThis;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages without an UploadResult are dropped, since every case reads its fields.
        if( msg != null && msg.obj != null ){
            UploadResult pay = (UploadResult) msg.obj;
            switch( msg.what ){
            case 0:
                activity.dismissLoading();
                if( pay.items != null && pay.items.size()>0 ){
                    // With null or empty items, only the loading indicator is closed and no dialog
                    // appears.
                    DialogUtils.showDialog( activity, "提示", pay.message, new ConfirmSubmitListener( this, pay ) );
                }
                break;
            case 1:
                activity.dismissLoading();
                activity.sendPost( pay.items );
                break;
            case 2:
                if( activity.progressDialog != null && activity.progressDialog.isShowing() ){
                    // Only a dialog that is already showing gets its text replaced.
                    activity.progressDialog.setMessage( pay.message );
                }
                 break;
            default:
                break;
            }
        }
    }


}
