package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.untils.LogCache;

/**
 * Tapping a log row copies that record's content to the clipboard.
 */
class LogItemClickListener implements View.OnClickListener {

    final LogAct.LogAdapter logItemHolder;
    final LogCache.CacheRecord item;

    LogItemClickListener(LogAct.LogAdapter logItemHolder, LogCache.CacheRecord item) {
        this.logItemHolder = logItemHolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        logItemHolder.logActivity.copyToClipboard(item.content);
    }
}
