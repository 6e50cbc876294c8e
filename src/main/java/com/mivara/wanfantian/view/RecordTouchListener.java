/*
 * Touch listener for the record button: the down action (0) starts recording and schedules a stop
 * task, while up (1) or cancel (3) removes that task and stops recording.
 */
package com.mivara.wanfantian.view;

import android.view.MotionEvent;
import android.view.View;

class RecordTouchListener implements View.OnTouchListener {
    final FileChooserDialog dialog;
    long pressTime = 0;
    Runnable stopTask;

    RecordTouchListener(FileChooserDialog fileChooserDialog) {
        this.dialog = fileChooserDialog;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
                this.dialog.startRecording(System.currentTimeMillis());
                // Stop recording after five minutes at the latest.
                this.stopTask = new RecordStopTask(this);
                v.postDelayed(this.stopTask, 300000);
                break;
            case 1:
            case 3:
                // Removing the pending stop task keeps it from firing later during a newer
                // recording.
                v.removeCallbacks(this.stopTask);
                this.dialog.stopRecording();
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
