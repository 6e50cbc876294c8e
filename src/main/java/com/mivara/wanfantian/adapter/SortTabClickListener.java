/*
 * Handles a tap on a tag shown by GridAdapter, using that adapter's context. Tags with linkType 0
 * open a sorted listing through an implicit intent whose action is chosen by sortType. Any other
 * linkType opens the tag's detail screen.
 */
package com.mivara.wanfantian.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.activity.EditUserInfo;
import com.mivara.wanfantian.activity.LoginActivity;
import com.mivara.wanfantian.bean.TagInfo;
import com.mivara.wanfantian.database.ParamTable;
import com.mivara.wanfantian.database.ParamTable.ParamKey;
import com.mivara.wanfantian.untils.ActivityNavigator;
import com.mivara.wanfantian.untils.ToastUtil;

class SortTabClickListener implements View.OnClickListener {

	final GridAdapter host;
	final TagInfo option;
	
	SortTabClickListener(GridAdapter host, TagInfo option) {
		super();
		this.host = host;
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		if (option.linkType == 0) {
			Intent intent = new Intent();
			if (option.sortType == 1) {
				// sortType 1 needs a logged-in user with a stored birthday. Without one, the login
				// screen or the profile editor opens with a toast, and no listing starts.
				if (!ParamTable.getBoolean(host.context, ParamKey.islogin, false)) {
					Intent intent1 = new Intent();
					intent1.setClass(host.context,LoginActivity.class);
					host.context.startActivity(intent1);
					ToastUtil.showToast(host.context, R.string.please_login_text);
					return;
				}
				if (TextUtils.isEmpty(ParamTable.getString(host.context, ParamKey.ubirthday, ""))) {
					Intent intent1 = new Intent(host.context,
					EditUserInfo.class);
					host.context.startActivity(intent1);
					ToastUtil.showToast(host.context, R.string.set_birthday_text);
					return;
				}
				intent.setAction("com.mivara.wanfantian.mostSuitable");
			} else if (option.sortType == 2) {
				intent.setAction("com.mivara.wanfantian.all");
			} else {
				intent.setAction("com.mivara.wanfantian.nearest");
			}
			// The intent carries only an action, so the system resolves which activity handles it.
			host.context.startActivity(intent);
		} else {
			ActivityNavigator.startTagDetail(host.context, option);
		}
	}

}
