/*
 * Wraps content as the id of a new ActivityBean and opens the topic detail screen for it through
 * ActivityNavigator. It then finishes the WebJsInterface's activity. Nothing happens if that
 * activity is already finishing, and exceptions are ignored.
 */
package com.mivara.wanfantian.untils;

import com.mivara.wanfantian.bean.ActivityBean;

class OpenMessageTask implements Runnable {

	final WebJsInterface instance;

	final String content;

	OpenMessageTask(WebJsInterface instance, String str) {

		this.instance = instance;

		this.content = str;

	}

	@Override

	public void run() {

		try {

			if (!instance.activity.isFinishing()) {

				ActivityBean ab = new ActivityBean();

				ab.id = this.content;

				ActivityNavigator.startTopicDetail(instance.activity, ab);

				instance.activity.finish();

			}

		} catch (Exception e) {

		}

	}

}
