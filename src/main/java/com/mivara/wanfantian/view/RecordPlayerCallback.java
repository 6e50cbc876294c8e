/*
 * Receives the audio player's events for FileChooserDialog and mirrors them onto its playback
 * progress bar, play icon and playing flag.
 */
package com.mivara.wanfantian.view;

import com.mivara.media.AudioPlayer;
import com.mivara.wanfantian.R;

class RecordPlayerCallback implements AudioPlayer.PlayerListener {
    final FileChooserDialog dialog;

    RecordPlayerCallback(FileChooserDialog fileChooserDialog) {
        this.dialog = fileChooserDialog;
    }

    @Override
    public void onPlaybackComplete() {
        // On completion the icon and flag go back to stopped so the next tap plays again, and the
        // bar is filled to 100.
        this.dialog.playButton.setImageResource(R.drawable.img_play_sound);
        this.dialog.playing = false;
        this.dialog.playProgress.setProgress(100);
    }

    @Override
    public void onProgress(int progress) {
        this.dialog.playProgress.setProgress(progress);
    }
}
