/*
 * Back button handler that finishes its activity, returning to the screen beneath it.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.BaseActivity;

class BackClickListener implements View.OnClickListener
{
    final BaseActivity activity;
    
    BackClickListener(BaseActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
