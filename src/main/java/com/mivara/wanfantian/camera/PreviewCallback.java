package com.mivara.wanfantian.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the decode handler, then forgets the handler until the next
 * request.
 */
final class PreviewCallback implements Camera.PreviewCallback {

	private final CameraManager cameraManager;
	private Handler handler;
	private int what;

	PreviewCallback(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	void setHandler(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point resolution = cameraManager.getCameraResolution();
		if (handler != null && resolution != null) {
			handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
			handler = null;
		}
	}
}
