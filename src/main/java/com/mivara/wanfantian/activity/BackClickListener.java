/*
 * Back button handler that finishes WebViewActivity, returning to the screen beneath it.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    final WebViewActivity activity;
    
    BackClickListener(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
