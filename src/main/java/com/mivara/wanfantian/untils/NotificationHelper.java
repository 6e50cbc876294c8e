/*
 * Shows a status-bar notification for a Notice through one shared NotificationCompat.Builder and
 * NotificationManager, both created on the first getInstance call. Tapping opens MainActivity if
 * it is flagged as running, otherwise WelcomeActivity, with the Notice attached as the
 * "noticeinfo" extra. The notification id comes from the Notice's numeric id, or from its localId
 * when the id isn't a number, so a repeated id replaces the earlier notification.
 */
package com.mivara.wanfantian.untils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.MainActivity;
import com.mivara.wanfantian.activity.WelcomeActivity;
import com.mivara.wanfantian.bean.Notice;

import java.util.UUID;

/**
 * 本地通知帮助类
 * 在状态栏显示消息提示
 */
public class NotificationHelper
{
    private static NotificationHelper instance = null;

    private NotificationManager notificationManager = null;

    private Context appContext = null;

    private NotificationCompat.Builder builder;

    private NotificationHelper(Context context)
    {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);

    }

    public static NotificationHelper getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new NotificationHelper(ctx);
        }
        return instance;
    }

    /**
    * 在下拉栏显示消息
    */
    public void showNotice(Notice notice)
    {
        if (notice != null)
        {
            // The builder is reused across calls. Every field set here is overwritten on each
            // call, so no value carries over from the previous notice.
            builder.setAutoCancel(true)
                    .setContentTitle(notice.title)
                    .setContentText(notice.info)
                    .setTicker(notice.title)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND
                            | Notification.DEFAULT_VIBRATE).setSmallIcon(R.drawable.push);

            Intent intent = null;

            if (MainActivity.isRunning)
            {
                intent = new Intent(appContext, MainActivity.class);
            }
            else
            {
                intent = new Intent(appContext, WelcomeActivity.class);
            }

            // NEW_TASK is needed because the activity is started from a non-Activity context.
            // CLEAR_TOP reuses an existing instance and removes activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeinfo", notice);
            intent.putExtras(bundle);

            // A random request code gives each PendingIntent its own identity, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, UUID.randomUUID().hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            int id;
            try
            {
                // parseInt throws on a null or non-numeric id. For example, "42" gives 42, while
                // "abc" falls back to localId.
                id = Integer.parseInt(notice.id);
            }
            catch (Exception E)
            {
                id = notice.localId;
            }
            notificationManager.notify(id, builder.build());
        }
    }
}
