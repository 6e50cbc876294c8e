/*
 * Tracks one file download for WebViewActivity through the shared notification with id 10001.
 * Progress redraws the notification's bar and percent text. Success removes the notification and
 * opens the file, and failure removes it and shows an error toast.
 */
package com.mivara.wanfantian.activity;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import java.io.File;

import org.apache.http.Header;

final class DownloadCallback extends FileAsyncHttpResponseHandler
{
    final Context context;
    final String path;
    /**
     * Holds the last percent shown, so the notification is re-posted only when the whole-number
     * percent changes.
     */
    int lastPercent = 0;
    
    DownloadCallback(File file, Context context, String path)
    {
        super(file);
        this.context = context;
        this.path = path;
    }
    
    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final File file)
    {
        WebViewActivity.notificationManager.cancel(10001);
        
        WebViewActivity.openDownloadedFile(context, file, path);
    }
    
    @Override
    public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final File file)
    {
        WebViewActivity.notificationManager.cancel(10001);
        
        ToastUtil.showToast(context, R.string.download_error_text);
    }
    
    @Override
    public void onProgress(int bytesWritten, int totalSize)
    {
        if(totalSize <= 0)
        {
            return;
        }
        // Integer division truncates: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
        final int percent = (int) ((bytesWritten * 100L) / totalSize);
        if(lastPercent != percent)
        {
            lastPercent = percent;
            WebViewActivity.downloadNotification.contentView.setProgressBar(R.id.notify_ProgressBar, 100, percent, false);
            WebViewActivity.downloadNotification.contentView.setTextViewText(R.id.text_percent, percent + "%");
            WebViewActivity.notificationManager.notify(10001, WebViewActivity.downloadNotification);
        }
    }
}
