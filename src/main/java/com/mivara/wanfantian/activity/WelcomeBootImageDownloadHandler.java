/*
 * Download handler for a new boot image on the welcome screen. Only the File-only overload writes
 * anything: it stores the image path, its end time and its source URL in ParamTable, then sets
 * hasNewBootImg. The failure and progress overloads do nothing, so the stored settings stay as
 * they were.
 */
package com.mivara.wanfantian.activity;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;

import java.io.File;

import org.apache.http.Header;

class WelcomeBootImageDownloadHandler extends FileAsyncHttpResponseHandler
{
    final WelcomeActivity activity;
    final File bootImgFile;
    final long endTime;
    final String url;
    
    WelcomeBootImageDownloadHandler(WelcomeActivity activity, File file, final File bootImgFile, final long endTime, final String url)
    {
        // The file passed to super and bootImgFile are separate parameters, and only bootImgFile's
        // path is stored.
        super(file);
        this.activity = activity;
        this.bootImgFile = bootImgFile;
        this.endTime = endTime;
        this.url = url;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, File file)
    {
        ParamTable.putString(activity.getApplicationContext(), ParamKey.bootImgFileName, bootImgFile.getAbsolutePath());
        ParamTable.putLong(activity.getApplicationContext(), ParamKey.bootImgEndTime, endTime);
        ParamTable.putString(activity.getApplicationContext(), ParamKey.bootImgUrl, url);
        activity.hasNewBootImg = true;
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
    {
    }
    
    @Override
    public void onProgress(int bytesWritten, int totalSize)
    {
    }
}
