/*
 * Confirm button of the download dialog. It holds the title, URL, summary and image URL captured
 * when the dialog was built. It dismisses the dialog, then starts the download through
 * WebViewActivity.startDownload using the owning listener's activity.
 */
package com.mivara.wanfantian.activity;

import android.content.DialogInterface;

class DownloadConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final WebViewActivity.DownloadStartListener owner;
    final String title;
    final String url;
    final String summary;
    final String imageUrl;
    
    DownloadConfirmListener(WebViewActivity.DownloadStartListener owner, String title, String url, String summary, String imageUrl)
    {
        this.owner = owner;
        this.title = title;
        this.url = url;
        this.summary = summary;
        this.imageUrl = imageUrl;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        WebViewActivity.startDownload(owner.activity, title, url, summary, imageUrl);
    }
}
