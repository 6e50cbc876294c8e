/*
 * Finishes the circle message detail activity, reached through the delete response handler and its
 * dialog listener.
 */
package com.mivara.wanfantian.activity;

class FinishActivityRunnable implements Runnable {
	final DeleteResponseHandler deleteResponseHandler;

	FinishActivityRunnable(DeleteResponseHandler deleteresponsehandler) {
		deleteResponseHandler = deleteresponsehandler;
	}

	@Override
	public void run() {
		deleteResponseHandler.deleteDialogListener.detailActivity.finish();
	}
}
