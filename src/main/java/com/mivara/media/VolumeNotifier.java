/*
 * Delivers one volume reading on the handler's thread to the recorder's listener, cast to int
 * toward zero.
 */
package com.mivara.media;

class VolumeNotifier implements Runnable {
	final AudioRecordThread recorder;
	final double volume;

	VolumeNotifier(AudioRecordThread recorder , double volume) {
		this.recorder = recorder;
		this.volume = volume;
	}

	@Override
	public void run() {
		 
		this.recorder.listener.onVolumeChanged((int) volume);
	}

}
