/*
 * Click listener for the simple share path: on click it hands the title, URL, image URL and
 * content to shareManager.shareSimple, reports the tapped view to the optional callback, then
 * dismisses the dialog.
 */
package com.mivara.wanfantian.view;

import android.view.View;

class ShareSimpleClickListener implements View.OnClickListener {
    final String content;
    final ShareDialog dialog;
    final String imageUrl;
    final String title;
    final String url;

    ShareSimpleClickListener(ShareDialog shareDialog, String title, String url, String imageUrl, String content) {
        this.dialog = shareDialog;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.content = content;
    }

    public void onClick(View v) {
        this.dialog.shareManager.shareSimple(this.dialog.context, this.title, this.url, this.imageUrl, this.content, this.dialog);
        if (this.dialog.callback != null) {
            this.dialog.callback.onViewTap(v);
        }
        this.dialog.dialog.dismiss();
    }
}
