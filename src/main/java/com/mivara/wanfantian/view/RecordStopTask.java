/*
 * Runnable posted by RecordTouchListener that stops the dialog's recording when its delay elapses.
 */
package com.mivara.wanfantian.view;

class RecordStopTask implements Runnable {
    final RecordTouchListener touchListener;

    RecordStopTask(RecordTouchListener recordTouchListener) {
        this.touchListener = recordTouchListener;
    }

    public void run() {
        this.touchListener.dialog.stopRecording();
    }
}
