package com.mivara.wanfantian.view;

import com.mivara.media.VolumeListener;

/**
 * Shows the recording level on the dialog's volume icon: every 10 dB is one image level, 0 to 9
 * (silence, which arrives as a very negative value, is level 0).
 */
class RecorderCallback implements VolumeListener {

	final FileChooserDialog dialog;

	RecorderCallback(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onVolumeChanged(int volume) {
		int level = Math.max(0, Math.min(9, volume / 10));
		dialog.volumeView.setImageLevel(level);
	}
}
