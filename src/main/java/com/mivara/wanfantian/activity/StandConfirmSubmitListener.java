/*
 * Acts as the confirm button for CommentStandHandler's code 0 dialog. It closes the dialog, shows
 * a submitting indicator and uploads the result's items.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

import com.mivara.wanfantian.bean.UploadResult;
import com.mivara.wanfantian.untils.ImageUploader;

class StandConfirmSubmitListener implements DialogInterface.OnClickListener {

    final CommentStandHandler handler;
    final UploadResult payInfo;
    
    StandConfirmSubmitListener( CommentStandHandler outerThis, UploadResult pay ){
        handler = outerThis;
        payInfo = pay;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handler.activity.showLoadingText( "提交中..." );
        // Progress is sent to the activity's handler field, so upload messages return through that
        // handler.
        ImageUploader.getInstance().upload( handler.activity, payInfo.items, handler.activity.handler, handler.activity.imageOptions );
    }
}
