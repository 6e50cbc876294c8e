/*
 * After a boot-completed broadcast, schedules a one-shot RTC alarm that fires AlarmReceiver at
 * 09:00 on the local calendar day seven days after the saved last open time. Nothing is scheduled
 * once the alarm has been shown.
 */
package com.mivara.wanfantian.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivara.wanfantian.database.ParamTable;

import java.util.Calendar;

public class BootCompleteReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null || context == null)
		{
			return;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			scheduleAlarm(context);
		}
	}

	//为了防止重复添加,添加前先取消以前的
	public void scheduleAlarm(Context context) {
		if (!ParamTable.getBoolean(context, ParamTable.ParamKey.isShowAlarm, false)) {

			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent();
			alarmIntent.setClass(context, AlarmReceiver.class);

			// Request code 0 and the same target give the same PendingIntent each time, which is
			// what lets the cancel call below remove an alarm set earlier.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			long lastOpenTime = ParamTable.getLong(context, ParamTable.ParamKey.LastOpenTime, 0);

			Calendar calendar = Calendar.getInstance();

			int delayTime = 60*60*24*7;//秒钟

			// 604800 seconds times 1000 is 604,800,000, still within int range. Example: a last
			// open on a Monday at 14:30 gives the next Monday at 14:30, and the fields below move
			// that to 09:00 the same day. With no saved time (0), the target lies in the past, and
			// AlarmManager delivers it at once.
			calendar.setTimeInMillis(lastOpenTime + delayTime * 1000);
			calendar.set(Calendar.HOUR_OF_DAY, 9);//上午九点
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			am.cancel(pi);//先取消以前的
			am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);//启动
		}
	}
}
