/*
 * When the scheduled alarm fires, shows a fixed local notice built from string resources and
 * records in ParamTable that the alarm has been shown.
 */
package com.mivara.wanfantian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.Notice;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.untils.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context != null) {
			Notice notice = new Notice();
			notice.title = context.getString(R.string.app_name);
			notice.info = context.getString(R.string.custom_notice_tips);
			notice.type = -1;
			notice.id = "9999";
			NotificationHelper.getInstance(context).showNotice(notice);
			// While isShowAlarm stays true, BootCompleteReceiver.scheduleAlarm skips scheduling on
			// later boots.
			ParamTable.putBoolean(context, ParamTable.ParamKey.isShowAlarm, true);
		}
	}
}
