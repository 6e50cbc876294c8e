/*
 * Starts RegisterActivity from the WebJsInterface's activity and finishes that activity, unless it
 * is already finishing; any exception is swallowed.
 */
package com.mivara.wanfantian.untils;

import android.content.Intent;

import com.mivara.wanfantian.activity.RegisterActivity;

class OpenRegisterTask implements Runnable{

	final WebJsInterface instance;

	OpenRegisterTask(WebJsInterface instance){

		this.instance = instance;

	}

	@Override
	public void run() {

		try {
			if(!instance.activity.isFinishing()){
				Intent intent = new Intent();
				intent.setClass(instance.activity,RegisterActivity.class);
				instance.activity.startActivity(intent);
				instance.activity.finish();
			}
		} catch (Exception e) {
		}
	}
}
