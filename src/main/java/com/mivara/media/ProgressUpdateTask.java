/*
 * Carries one percentage from the ProgressTracker thread to the handler's thread and passes it to
 * onProgress of the owning player's listener, if one is set.
 */
package com.mivara.media;

class ProgressUpdateTask implements Runnable {

	final AudioPlayer.ProgressTracker tracker;
	final int progress;

	ProgressUpdateTask(AudioPlayer.ProgressTracker tracker, int progress) {
		this.tracker = tracker;
		this.progress = progress;
	}

	@Override
	public void run() {
		if (tracker.audioPlayer.listener != null) {

			tracker.audioPlayer.listener.onProgress(progress);

		}
	}
}
