/*
 * Scrolls to the bottom of the content: offset = content height − viewport height, clamped at 0.
 * For example, 1200 − 800 gives 400, and 500 − 800 gives 0.
 */
package com.mivara.wanfantian.activity;

class ScrollToBottomRunnable implements Runnable {
	final CircleMessageDetailActivity detailActivity;

	ScrollToBottomRunnable(CircleMessageDetailActivity circlemessagedetailactivity) {
		detailActivity = circlemessagedetailactivity;
	}

	@Override
	public void run() {
		int i = detailActivity.listContainer.getMeasuredHeight() - detailActivity.scrollView.getHeight();
		if (i < 0)
			i = 0;
		detailActivity.scrollView.scrollTo(0, i);
	}
}
