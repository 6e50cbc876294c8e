/*
 * Captures 16 kHz mono 16-bit microphone audio on its own thread until requestStop is called. Each
 * read reports a volume level and hands non-silent chunks to a shared queue. Each pass reads up to
 * bufferSize samples, computes the mean square of the samples read and posts its decibel value to
 * the listener through the handler. A chunk whose samples sum to non-zero is copied into an array
 * of exactly that length before it is queued, because the read buffer is reused on the next pass.
 */
package com.mivara.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;

public class AudioRecordThread extends Thread {

	private static int sampleRate = 16000;

	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;

	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private static int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
			channelConfig, audioFormat);

	private BlockingQueue queue;

	private volatile boolean stopRequested = false;

	private final Handler handler = new Handler();
	
	final VolumeListener listener;

	public AudioRecordThread(BlockingQueue queue,VolumeListener listener) {
       
		this.queue = queue;
		
		this.listener = listener;
	}

	public void requestStop() {
		this.stopRequested = true;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	public void run() {

		AudioRecord recorder = null;
		try {

			short[] buffer = new short[bufferSize];

			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, channelConfig, audioFormat, bufferSize);

			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {

				recorder.startRecording();

				while (!stopRequested) {

					int bufferReadResult = recorder.read(buffer, 0,
							buffer.length);

					double sum = 0;

					long v = 0;

					// Sums only the bufferReadResult entries just read.
					for (int i = 0; i < bufferReadResult; i++) {

						short s = buffer[i];

						sum += s;

						v += s * s;
					}

					double amplitude = v / (double) bufferReadResult;
					
					// This is 10 times log10 of the mean square, so a mean square of 1,000,000
					// gives 60.
					final double volume = 10 * Math.log10(amplitude);
					
					handler.post(new VolumeNotifier(this,volume));
					if (sum != 0) { // 过滤掉空音频

						short[] copyBuffer = new short[bufferReadResult];

						System.arraycopy(buffer, 0, copyBuffer, 0,
								bufferReadResult);

						queue.add(copyBuffer);
					}

				}

				recorder.stop();

			}

		} catch (Exception e) {

		} finally {
			try {
				recorder.release();
			} catch (Exception e) {			 
			}
		}

	}
}
