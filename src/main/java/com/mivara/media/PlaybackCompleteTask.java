/*
 * Posted after playback ends, it calls onPlaybackComplete on the player's listener when one is
 * set.
 */
package com.mivara.media;

class PlaybackCompleteTask implements Runnable {

	final AudioPlayer owner;

	PlaybackCompleteTask(AudioPlayer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.listener != null ){
			
			owner.listener.onPlaybackComplete();
			
		}
	}
}
