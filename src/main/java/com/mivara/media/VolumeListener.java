/*
 * Receives each volume level from AudioRecordThread, in decibels truncated to an int.
 */
package com.mivara.media;

public interface VolumeListener {
	void onVolumeChanged(int volume);
}
