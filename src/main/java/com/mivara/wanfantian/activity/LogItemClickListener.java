/*
 * Click listener bound to one cached log record. A tap copies that record's content through
 * LogAct.copyToClipboard, reached via the adapter's logActivity.
 */
package com.mivara.wanfantian.activity;

import android.view.View;

import com.mivara.wanfantian.untils.DbUtils;

class LogItemClickListener implements View.OnClickListener {

    final LogAct.LogAdapter logItemHolder;
    final DbUtils.CacheRecord item;

    LogItemClickListener(LogAct.LogAdapter logItemHolder, DbUtils.CacheRecord item) {
        this.logItemHolder = logItemHolder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        logItemHolder.logActivity.copyToClipboard(item.content);
    }
}
