/*
 * Click listener that shares to Weibo only when the share manager's Weibo API reports the app
 * installed; then it reports the tap to the optional callback and dismisses the dialog.
 */
package com.mivara.wanfantian.view;

import android.view.View;

import com.mivara.wanfantian.untils.ToastUtil;

class ShareWeiboClickListener implements View.OnClickListener {
    final String content;
    final ShareDialog dialog;
    final String extra;
    final String imageUrl;
    final String subTitle;
    final String title;
    final String url;

    ShareWeiboClickListener(ShareDialog shareDialog, String subTitle, String title, String url, String content, String imageUrl, String extra) {
        this.dialog = shareDialog;
        this.subTitle = subTitle;
        this.title = title;
        this.url = url;
        this.content = content;
        this.imageUrl = imageUrl;
        this.extra = extra;
    }

    public void onClick(View v) {
        if (this.dialog.shareManager.getWeiboApi().isWeiboAppInstalled()) {
            this.dialog.shareManager.shareToWeibo(this.dialog.context, this.subTitle, this.title, this.url, this.content, this.imageUrl, this.extra, this.dialog);
            if (this.dialog.callback != null) {
                this.dialog.callback.onViewTap(v);
            }
            this.dialog.dialog.dismiss();
            // Returning here skips the toast below, which is shown only when the app is missing.
            return;
        }
        // When the app is missing, the dialog stays open and the callback is not called.
        ToastUtil.showToast(this.dialog.context, "请先安装新浪微博客户端！");
    }
}
