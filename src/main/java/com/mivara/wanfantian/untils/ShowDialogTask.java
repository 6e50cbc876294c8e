/*
 * Creates and shows a FileChooserDialog for the WebJsInterface's activity and stores it in the
 * interface's popup field; the FileEncodeCallback it gets reaches the web view through this task.
 */
package com.mivara.wanfantian.untils;

import com.mivara.wanfantian.view.FileChooserDialog;

class ShowDialogTask implements Runnable {

	final WebJsInterface instance;

	ShowDialogTask(WebJsInterface instance) {

		this.instance = instance;

	}

	@Override

	public void run() {

		instance.popup = new FileChooserDialog(instance.activity,
				new FileEncodeCallback(this));

		instance.popup.show();

	}

}
