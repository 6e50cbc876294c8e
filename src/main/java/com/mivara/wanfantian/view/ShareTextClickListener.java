/*
 * Click listener for sharing as text: it calls shareManager.shareText with the captured fields,
 * reports the tapped view to the dialog's optional callback, then dismisses the dialog.
 */
package com.mivara.wanfantian.view;

import android.text.TextUtils;
import android.view.View;

class ShareTextClickListener implements View.OnClickListener {
    final String content;
    final ShareDialog dialog;
    final String extra;
    final String imageUrl;
    final String subTitle;
    final String title;
    final String url;

    ShareTextClickListener(ShareDialog shareDialog, String subTitle, String title, String url, String content, String imageUrl, String extra) {
        this.dialog = shareDialog;
        this.subTitle = subTitle;
        this.title = title;
        this.url = url;
        this.content = content;
        this.imageUrl = imageUrl;
        this.extra = extra;
    }

    public void onClick(View v) {
        // A non-empty subtitle is appended to the content on a new line, so content "A" with
        // subtitle "B" is shared as "A\nB"; otherwise the content goes out unchanged.
        if (this.subTitle != null && !TextUtils.isEmpty(this.subTitle)) {
            this.dialog.shareManager.shareText(this.dialog.context, this.title, this.url, this.content + "\n" + this.subTitle, this.subTitle, this.imageUrl, this.extra, this.dialog);
        } else {
            this.dialog.shareManager.shareText(this.dialog.context, this.title, this.url, this.content, this.subTitle, this.imageUrl, this.extra, this.dialog);
        }
        if (this.dialog.callback != null) {
            this.dialog.callback.onViewTap(v);
        }
        this.dialog.dialog.dismiss();
    }
}
