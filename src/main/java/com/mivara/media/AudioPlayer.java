/*
 * Plays an audio file through a MediaPlayer and reports progress and completion to a
 * PlayerListener. initPlayer must run first: it creates the player and registers this object for
 * the prepare and completion callbacks. play then resets the player, loads the path asynchronously
 * and starts a ProgressTracker thread, and onPrepared begins playback once loading ends. The
 * tracker polls the player every 100 ms and posts each percentage through the handler, so
 * onProgress runs on the thread whose Looper the handler was bound to. onCompletion stops the
 * tracker and posts the completion callback 200 ms later, while release stops the tracker and
 * frees the player.
 */
package com.mivara.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;

import java.io.IOException;

public class AudioPlayer implements OnCompletionListener, OnPreparedListener {

	private MediaPlayer player;

	private ProgressTracker progressTracker;

	/**
	 * Bound to the Looper of the thread that creates this AudioPlayer, where both callback tasks
	 * run.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Package-private so ProgressUpdateTask and PlaybackCompleteTask can read it; when it is null
	 * their callbacks are skipped.
	 */
	PlayerListener listener;

	class ProgressTracker extends Thread {

		// owning player, read by ProgressUpdateTask
		final AudioPlayer audioPlayer = AudioPlayer.this;

		private volatile boolean stopRequested = false;

		public void requestStop() {
			this.stopRequested = true;
		}

		@Override
		public void run() {
			try {
				while (!stopRequested) {
					sleep(100);
					// A paused or not yet prepared player posts nothing, so progress only moves
					// while sound is playing.
					if (player != null && player.isPlaying()) {

						int position = player.getCurrentPosition();

						// Integer ceiling division rounds up: 1234 ms of 5000 gives 25. A zero
						// duration throws and ends the tracker.
						int progress = (position * 100 + player.getDuration() - 1) / player.getDuration();
						System.out.println("position:" + position
								+ " getDuration:" + player.getDuration()
								+ " playingprogress:" + progress);
						handler.post(new ProgressUpdateTask(this,progress));
					}
				}

			} catch (InterruptedException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public void initPlayer() {

		this.player = new MediaPlayer();

		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		this.player.setOnPreparedListener(this);

		this.player.setOnCompletionListener(this);

	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}

	public void play(String path) {
		try {

			this.player.reset();

			this.player.setDataSource(path);

			this.player.prepareAsync();

			// The previous tracker is stopped so only one tracker polls at a time.
			if (this.progressTracker != null) {
				this.progressTracker.requestStop();
			}
			this.progressTracker = new ProgressTracker();

			this.progressTracker.start();

		} catch (IllegalStateException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	public void release() {

		if (this.player != null) {

			// No tracker exists if play was never called.
			if (this.progressTracker != null) {
				this.progressTracker.requestStop();
			}

			this.player.stop();

			this.player.release();

			this.player = null;

		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		this.progressTracker.requestStop();
		
		handler.postDelayed(new PlaybackCompleteTask(this),200);
	}

	public interface PlayerListener {

		public void onProgress(int progress);

		public void onPlaybackComplete();

	}

}
