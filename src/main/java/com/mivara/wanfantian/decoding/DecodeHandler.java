package com.mivara.wanfantian.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mivara.wanfantian.camera.CameraManager;

import java.util.Hashtable;

/**
 * Decodes one preview frame on the decode thread and reports success or failure to the
 * CaptureHandler.
 */
final class DecodeHandler extends Handler {

	private final CaptureHandler captureHandler;
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(CaptureHandler captureHandler, Hashtable<DecodeHintType, Object> hints) {
		this.captureHandler = captureHandler;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case CaptureHandler.DECODE:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case CaptureHandler.QUIT:
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	/**
	 * The frame arrives landscape (width x height) and is turned a quarter clockwise to match the
	 * portrait screen before the framing rectangle is cut out of it.
	 */
	private void decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		Result rawResult = null;
		try {
			PlanarYUVLuminanceSource source = CameraManager.getInstance()
					.buildLuminanceSource(rotated, height, width);
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} catch (RuntimeException e) {
			// a frame that does not fit the framing rectangle counts as no code
		} finally {
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message.obtain(captureHandler, CaptureHandler.DECODE_SUCCEEDED, rawResult).sendToTarget();
		} else {
			Message.obtain(captureHandler, CaptureHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
