/*
 * Share sheet sliding up from the bottom of the screen. It offers four targets: WeChat friend
 * (share), WeChat moments (shareText), QQ (shareSimple) and Sina Weibo (shareToWeibo), each
 * handed on to ShareUtils by its click listener together with the content given to show; the
 * listener then tells callback which target view was tapped and closes the sheet. open(int, …)
 * shares straight to one target without the sheet, for pages that name the target themselves.
 */
package com.mivara.wanfantian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ShareUtils;
import com.mivara.wanfantian.untils.ToastUtil;
import com.mivara.wanfantian.widget.WebViewEx;

public class ShareDialog implements ShareUtils.ShareCallback {

    final Context context;
    final ShareUtils shareManager;
    final CustomDialogListener callback;
    final PopupWindow dialog;
    private final View contentView;

    public ShareDialog(Activity activity, CustomDialogListener callback) {
        this(activity, callback, true);
    }

    /**
     * @param dismissOnOutside whether a touch outside the sheet closes it; otherwise only the
     *                         cancel button and the dimmed background do
     */
    public ShareDialog(Activity activity, CustomDialogListener callback, boolean dismissOnOutside) {
        this.context = activity;
        this.callback = callback;
        this.shareManager = ShareUtils.getInstance(activity);
        contentView = LayoutInflater.from(activity).inflate(R.layout.popw_share_dialog, null);
        dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        dialog.setAnimationStyle(R.style.popw_animation);
        dialog.setBackgroundDrawable(new ColorDrawable(0));
        dialog.setOutsideTouchable(dismissOnOutside);
        if (dismissOnOutside) {
            dialog.setTouchInterceptor(new DismissOnTouchListener(this));
        }
        View.OnClickListener dismiss = new DismissOnClickListener(this);
        contentView.findViewById(R.id.btn_share_cancel).setOnClickListener(dismiss);
        contentView.findViewById(R.id.ll_share_bg).setOnClickListener(dismiss);
    }

    /**
     * Opens the sheet over the window that holds anchor, for a link to url with the given title,
     * text and image; id and type name the shared object for the share record.
     */
    public void show(View anchor, String title, String content, String imageUrl, String url, String id, String type) {
        contentView.findViewById(R.id.btn_weixin).setOnClickListener(new ShareClickListener(this, id, type, title, content, url, imageUrl));
        contentView.findViewById(R.id.btn_friends).setOnClickListener(new ShareTextClickListener(this, content, id, type, title, url, imageUrl));
        contentView.findViewById(R.id.btn_qq).setOnClickListener(new ShareSimpleClickListener(this, title, url, imageUrl, content));
        contentView.findViewById(R.id.btn_sina).setOnClickListener(new ShareWeiboClickListener(this, id, type, title, content, url, imageUrl));
        dialog.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void share(View anchor, String title, String content, String imageUrl, String url, String id, String type) {
        show(anchor, title, content, imageUrl, url, id, type);
    }

    /** The web page's own share: the sheet over the page. */
    public void open(WebViewEx webView, String title, String imageUrl, String content, String url, String id, String type) {
        show(webView, title, content, imageUrl, url, id, type);
    }

    /**
     * Shares straight to one target: 0 WeChat moments, 1 WeChat friend, 2 QQ, 4 Sina Weibo (the
     * numbering ShareUtils reports back through onResult).
     */
    public void open(int target, String id, String type, String title, String imageUrl, String url, String content) {
        switch (target) {
            case 0:
                shareManager.shareText(context, id, type, title, content, url, imageUrl, this);
                break;
            case 1:
                shareManager.share(context, id, type, title, content, url, imageUrl, this);
                break;
            case 2:
                shareManager.shareSimple(context, title, url, imageUrl, content, this);
                break;
            case 4:
                shareManager.shareToWeibo(context, id, type, title, content, url, imageUrl, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(int resultCode) {
        ToastUtil.showToast(context, R.string.share_dialog_success);
    }

    /** What a screen passes to learn which share target was tapped. */
    public interface CustomDialogListener {
        void onViewTap(View view);
    }
}
