/*
 * Click listener that captures one set of share fields and, on click, passes them with the context
 * and the ShareDialog itself to shareManager.share. Afterwards it reports the tapped view to the
 * dialog's optional callback and dismisses the dialog.
 */
package com.mivara.wanfantian.view;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final String content;
    final ShareDialog dialog;
    final String extra;
    final String imageUrl;
    final String subTitle;
    final String title;
    final String url;

    ShareClickListener(ShareDialog shareDialog, String subTitle, String title, String url, String content, String imageUrl, String extra) {
        this.dialog = shareDialog;
        this.subTitle = subTitle;
        this.title = title;
        this.url = url;
        this.content = content;
        this.imageUrl = imageUrl;
        this.extra = extra;
    }

    public void onClick(View v) {
        this.dialog.shareManager.share(this.dialog.context, this.subTitle, this.title, this.url, this.content, this.imageUrl, this.extra, this.dialog);
        // The callback is optional, so it is checked for null before each use.
        if (this.dialog.callback != null) {
            this.dialog.callback.onViewTap(v);
        }
        this.dialog.dialog.dismiss();
    }
}
