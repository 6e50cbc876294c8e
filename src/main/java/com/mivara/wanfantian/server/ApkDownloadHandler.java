/*
 * Download callback for the upgrade APK. It writes into the file it was built with and updates
 * AppUpgradeServer's shared progress notification as the percent changes. On success it installs
 * the file only if its package name and signing certificates match the running app. A failed check
 * or download removes the notification and shows an error toast.
 */
package com.mivara.wanfantian.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ToastUtil;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

final class ApkDownloadHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {

    final Context context;

    /**
     * The last percent drawn, starting at 0; repeated callbacks with the same percent skip
     * notifying.
     */
    int lastProgress = 0;

    ApkDownloadHandler(File newFile, Context context) {
        super(newFile);
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        // 10000 is the notification id startDownload created; cancelling it clears the progress
        // view before install or error.
        AppUpgradeServer.notificationManager.cancel(10000);
        // A rejected file is deleted and reported. installApk is reached only after the signature
        // check passes.
        if (file == null || !isSignedLikeInstalledApp(context, file)) {
            if (file != null) {
                file.delete();
            }
            ToastUtil.showToast(context, R.string.download_error_text);
            return;
        }
        AppUpgradeServer.installApk(context, file);
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and has a signature array equal to the installed app's in order and content. A
     * failed package lookup gives false.
     */
    private static boolean isSignedLikeInstalledApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error,
                          File file) {
        AppUpgradeServer.notificationManager.cancel(10000);
        ToastUtil.showToast(context, R.string.download_error_text);
    }

    @Override
    public void onProgress(int progress, int total) {
        // Integer percent, for example 512 of 2048 gives 25. An unknown total shows no progress; the
        // notification only refreshes when the percent changes.
        if (total <= 0) {
            return;
        }
        // The multiplication is done in long, so progress * 100 cannot overflow int for files
        // above about 21 MB.
        int lastProgress = (int) (progress * 100L / total);
        if (this.lastProgress != lastProgress) {
            this.lastProgress = lastProgress;
            AppUpgradeServer.notification.contentView.setProgressBar(R.id.notify_ProgressBar, 100, lastProgress,
                    false);
            AppUpgradeServer.notification.contentView.setTextViewText(R.id.text_percent, lastProgress + "%");
            AppUpgradeServer.notificationManager.notify(10000, AppUpgradeServer.notification);
        }
    }

}
