/*
 * Rewinds a MediaPlayer to its start each time playback completes, so the same sound can be played
 * again from the beginning.
 */
package com.mivara.wanfantian.activity;

import android.media.MediaPlayer;

class CaptureBeepCompletionListener implements MediaPlayer.OnCompletionListener {

    final MainActivityCapture captureActivity;

    CaptureBeepCompletionListener(MainActivityCapture captureActivity) {
        this.captureActivity = captureActivity;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
