/*
 * Back button handler that finishes AllCircleActivity and returns to the screen beneath it.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class AllCircleBackClickListener implements View.OnClickListener
{
    final AllCircleActivity activity;

    AllCircleBackClickListener(AllCircleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
    
}
