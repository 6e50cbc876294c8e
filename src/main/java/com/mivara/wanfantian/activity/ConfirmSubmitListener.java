/*
 * Acts as the positive button of the dialog that CommentSendHandler shows for code 0. It closes
 * the dialog, shows a submitting indicator and uploads the result's items.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

import com.mivara.wanfantian.bean.UploadResult;
import com.mivara.wanfantian.untils.ImageUploader;

class ConfirmSubmitListener implements DialogInterface.OnClickListener {

    final CommentSendHandler handler;
    final UploadResult payInfo;
    
    ConfirmSubmitListener( CommentSendHandler outerThis, UploadResult pay ){
        handler = outerThis;
        payInfo = pay;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handler.activity.showLoadingText( "提交中..." );
        // Progress goes to the activity's uploadHandler, so upload messages come back through it.
        ImageUploader.getInstance().upload( handler.activity, payInfo.items,
                handler.activity.uploadHandler, handler.activity.imageOptions );
    }
}
