/*
 * Click listener for the play button that toggles playback of the recorded clip, keeping the icon
 * and the dialog's shared playing flag in step.
 */
package com.mivara.wanfantian.view;

import android.view.View;

import com.mivara.wanfantian.R;

class PlayToggleClickListener implements View.OnClickListener {
    final FileChooserDialog dialog;

    PlayToggleClickListener(FileChooserDialog fileChooserDialog) {
        this.dialog = fileChooserDialog;
    }

    public void onClick(View v) {
        if (this.dialog.playing) {
            this.dialog.playButton.setImageResource(R.drawable.img_play_sound);
            this.dialog.playing = false;
            // Releasing the player stops playback; startPlaying re-initialises it before the next
            // play.
            this.dialog.player.release();
            return;
        }
        this.dialog.playButton.setImageResource(R.drawable.img_stop_sound);
        this.dialog.playing = true;
        this.dialog.startPlaying();
    }
}
