/*
 * Long-click handler that returns true, marking the long click as consumed so the view performs no
 * further long-click action.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

class RefreshLongClickListener implements View.OnLongClickListener
{
    final WebViewActivity activity;
    
    RefreshLongClickListener(WebViewActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onLongClick(View v)
    {
        return true;
    }
}
