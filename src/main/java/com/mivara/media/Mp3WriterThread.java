/*
 * Drains PCM chunks from the shared queue, encodes each one to MP3 with Mp3Encode and appends the
 * bytes to outputPath. The encoder is set up for one channel at 16000 Hz and bitrate 128 before
 * the file opens.
 */
package com.mivara.media;

import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class Mp3WriterThread extends Thread {

	private volatile boolean stopRequested = false;

	private BlockingQueue queue;

	private String outputPath;

	private Mp3Encode encoder = new Mp3Encode();

	private int channels = 1;

	private int sampleRate = 16000;

	private int bitrate = 128;

	public Mp3WriterThread(BlockingQueue queue, String outputPath) {
		super();

		this.queue = queue;

		this.outputPath = outputPath;
	}

	public void requestStop() {
		stopRequested = true;
	}

	@Override
	public void run() {

		encoder.init(channels, sampleRate, bitrate);

		FileOutputStream out = null;

		try {

			out = new FileOutputStream(outputPath);

			// After requestStop the loop keeps running until the queue is empty, so chunks queued
			// before the stop are still written. The 100 ms poll timeout lets it recheck the flag
			// while no data arrives.
			do {
				short[] buffer = (short[]) queue.poll(100,
						TimeUnit.MILLISECONDS);

				if (buffer != null) {

					byte[] result = encoder.encode(buffer, buffer.length);

					out.write(result);
				}

			} while (!stopRequested || queue.size() != 0);
			
			// The stream and the encoder are released in the finally block, also when an
			// exception is thrown.
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			encoder.destroy();
		}

	}

}
