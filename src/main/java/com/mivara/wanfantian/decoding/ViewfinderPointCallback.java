package com.mivara.wanfantian.decoding;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.mivara.wanfantian.widget.ViewfinderView;

/**
 * Shows the points the decoder finds on the viewfinder while it scans.
 */
final class ViewfinderPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	ViewfinderPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
