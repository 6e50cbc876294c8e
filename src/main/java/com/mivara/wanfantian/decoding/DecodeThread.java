/*
 * Builds the decode hints on the creating thread, then on its own thread prepares a looper and a
 * DecodeHandler. getHandler blocks until that handler exists, and QUIT ends the loop.
 */
package com.mivara.wanfantian.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The worker thread frames are decoded on; its handler exists once the thread's looper runs.
 */
final class DecodeThread extends Thread {

	private final CaptureHandler captureHandler;
	private final Hashtable<DecodeHintType, Object> hints;
	/**
	 * Counted down once in run after the handler is assigned. If start() is never called,
	 * getHandler waits forever.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(CaptureHandler captureHandler, Vector decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		this.captureHandler = captureHandler;
		hints = new Hashtable<DecodeHintType, Object>();
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		// Each given element is cast to BarcodeFormat, so an element of any other type throws
		// ClassCastException here.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			formats.add(BarcodeFormat.QR_CODE);
		} else {
			for (Object format : decodeFormats) {
				formats.add((BarcodeFormat) format);
			}
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The reader passes each candidate point to this callback while it decodes.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// If this wait is interrupted, the handler returned may still be null.
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		// The handler is created after Looper.prepare so that it binds to this thread's looper.
		// Looper.loop then blocks until QUIT.
		handler = new DecodeHandler(captureHandler, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
