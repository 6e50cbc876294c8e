/*
 * Closes the activity's photo dialog without acting on it. The dialog must already exist when this
 * button is clicked.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final WebViewActivity activity;
    
    CancelClickListener(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.photoDialog.dismiss();
    }
}
