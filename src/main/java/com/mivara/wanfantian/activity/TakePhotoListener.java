/*
 * Closes the photo dialog, then calls activityHelper.takePhotoWithUniqueFile(0) and keeps a new String built
 * from its result in photoPath.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class TakePhotoListener implements View.OnClickListener
{
    final WebViewActivity activity;
    
    TakePhotoListener(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.photoDialog.dismiss();
        activity.photoPath = new String(activity.activityHelper.takePhotoWithUniqueFile(0));
    }
}
