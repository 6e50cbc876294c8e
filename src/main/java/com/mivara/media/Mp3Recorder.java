package com.mivara.media;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts a capture thread and an encoder thread that share one queue of PCM chunks.
 */
public class Mp3Recorder {

	private AudioRecordThread recordThread;

	private Mp3WriterThread encodeThread;

	private BlockingQueue queue = new LinkedBlockingQueue<short[]>();

	private long lastStartTime = 0l;

	public void start(String outputPath, VolumeListener listener) {

		long currTime = System.currentTimeMillis();

		// Calls within 200 ms of the last accepted start are ignored, so a double tap does not
		// spawn a second pair of threads.
		if (currTime - lastStartTime > 200) {

			lastStartTime = currTime;

			// Gives each session its own queue so an earlier writer still draining its chunks
			// neither loses them nor takes chunks meant for the new file.
			queue = new LinkedBlockingQueue<short[]>();

			recordThread = new AudioRecordThread(queue, listener);

			recordThread.start();

			encodeThread = new Mp3WriterThread(queue, outputPath);

			encodeThread.start();
		}

	}

	/**
	 * Only flags both threads; the writer keeps draining queued chunks after this returns.
	 */
	public void stop() {

		// Throws NullPointerException if start has never run.
		recordThread.requestStop();

		encodeThread.requestStop();

	}

	public boolean isRecording() {
		// Reports the stop flag only, not whether the capture thread is still alive.
		return !recordThread.isStopRequested();
	}

}
