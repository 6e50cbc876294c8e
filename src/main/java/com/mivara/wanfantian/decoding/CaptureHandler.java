package com.mivara.wanfantian.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.mivara.wanfantian.activity.MainActivityCapture;
import com.mivara.wanfantian.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan loop on the main thread: asks the camera for a frame, lets DecodeThread decode it,
 * and either hands the result to the activity or asks for the next frame. Focus is renewed every
 * 1.5 s while scanning.
 */
public final class CaptureHandler extends Handler {

	static final int AUTO_FOCUS = 1;
	static final int DECODE = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;
	static final int QUIT = 5;

	private static final int PREVIEW = 0;
	private static final int SUCCESS = 1;
	private static final int DONE = 2;

	private final MainActivityCapture activity;
	private final DecodeThread decodeThread;
	private int state;

	/**
	 * Starts the preview and the first decode at once. A null decodeFormats scans QR codes only.
	 */
	public CaptureHandler(MainActivityCapture activity, Vector decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet,
				new ViewfinderPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		state = SUCCESS;
		CameraManager.getInstance().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// Focus is only renewed while scanning; after a result the loop stops.
			if (state == PREVIEW) {
				CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			state = SUCCESS;
			activity.handleResult((Result) message.obj);
			break;
		case DECODE_FAILED:
			state = PREVIEW;
			CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the preview and waits up to half a second for the decode thread to end; pending
	 * results are dropped.
	 */
	public void quitSynchronously() {
		state = DONE;
		CameraManager.getInstance().stopPreview();
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/**
	 * Scans again after a result (for example when the user cancels the redeem dialog).
	 */
	public void restartPreviewAndDecode() {
		if (state == SUCCESS) {
			state = PREVIEW;
			CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}
}
