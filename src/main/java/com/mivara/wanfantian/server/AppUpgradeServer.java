/*
 * Drives the in-app upgrade through static methods and fields. checkUpgrade posts the device type
 * to the versions endpoint and hands the reply to UpgradeResponseHandler, which stores apkUrl and
 * may show UpgradeDialog. Confirming calls startDownload, which builds notification 10000 and
 * streams the APK through ApkDownloadHandler. installApk then opens the installer and turns the
 * same notification into a finished one. startDownload needs apkUrl set first.
 */
package com.mivara.wanfantian.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.ApiClient;
import com.mivara.wanfantian.view.UpgradeDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgradeServer extends Service{
	/**
	 * Shared by startDownload, ApkDownloadHandler and installApk. notification and
	 * notificationManager stay null until startDownload runs.
	 */
	static Notification notification;
	static NotificationManager notificationManager;
	/**
	 * Set by UpgradeResponseHandler from packageurl; startDownload downloads from it.
	 */
	static String apkUrl;
	static UpdateReceiver updateReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

    /**
     * Created only when checkUpgrade is asked to show loading, and dismissed by
     * UpgradeResponseHandler.onSuccess. A later call replaces the reference.
     */
    static ProgressDialog progressDialog;

	public static void checkUpgrade(Context context, boolean isShowLoadingProgress, final boolean isShowLastToast) {
		if (isShowLoadingProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
		
		// The dialog is built before the request so the response handler can show it. It appears
		// only when a newer version is found.
		final UpgradeDialog dialog = new UpgradeDialog(context, R.style.loaddialog_base);
		String requestUrl = "http://api.example/application/index/versions";
        JSONObject params = new JSONObject();
        try {
            params.put("device", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postJson(context, requestUrl, params, new UpgradeResponseHandler(context, dialog, isShowLastToast));
	}
	
	static void startDownload(Context context) {
		notification = new Notification();
		notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notification.contentView = new RemoteViews(context.getPackageName(),R.layout.notification_appdowload);
		// The done view starts hidden; installApk later hides the progress row and shows it.
		notification.contentView.setViewVisibility(R.id.notify_download_done, View.GONE );
		notification.icon = android.R.drawable.stat_sys_download;  
        // One receiver is registered on the application context and shared by all downloads.
        IntentFilter filter = new IntentFilter("com.mivara.beginclass.updata");
		// The null check keeps repeated downloads from registering a second receiver.
		if (updateReceiver == null) {
			updateReceiver = new UpdateReceiver();
			context.getApplicationContext().registerReceiver(updateReceiver, filter);
		}

        // Tapping the in-progress notification broadcasts to UpdateReceiver, whose onReceive does
        // nothing.
        Intent clickIntent = new Intent(context, UpdateReceiver.class);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);

		notification.contentIntent = contentIntent;
		notificationManager.notify(10000, notification);

		// The APK goes to Android/data/<package>/apk on external storage, named by the current
		// time in milliseconds so each download gets a new file.
		File root = Environment.getExternalStorageDirectory();
		File androidDir = new File(root, "Android");
		File dataDir = new File(androidDir, "data");
		File packageDir = new File(dataDir, context.getPackageName());
		File fileDir = new File(packageDir, "apk");  
		if(!fileDir.exists()) {
			// mkdirs also creates any missing parent folders.
			fileDir.mkdirs();
		}
		File newApk = new File(fileDir, "/" + System.currentTimeMillis() + ".apk");
		
		ApiClient.getInstance().download(apkUrl, new ApkDownloadHandler(newApk, context));
	}

	/**
	 * Starts the system installer for the file. It then reuses the same intent as the
	 * notification's tap action and marks the notification finished with sound, vibration and
	 * auto-cancel. It depends on the notification created by startDownload.
	 */
	static void installApk(Context context, File apk) {
		Uri uri = Uri.fromFile(apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		// Wait 80 ms, then vibrate for 80 ms.
		notification.vibrate = new long[] { 80, 80 };
		notification.icon = android.R.drawable.stat_sys_download_done;  
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent = pendingIntent;
		notification.contentView.setViewVisibility(R.id.l_prgoess, View.GONE);
		notification.contentView.setViewVisibility(R.id.notify_download_done, View.VISIBLE);
		notificationManager.notify(10000, notification);
	}

	static class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}
}
