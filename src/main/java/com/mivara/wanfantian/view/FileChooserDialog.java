/*
 * Records a voice clip while a button is held, lets the user play it back, and on confirm hands
 * the clip's path and length in seconds to a listener. RecordTouchListener calls startRecording on
 * press and stopRecording on release; stopRecording slides the ViewFlipper to the playback page
 * only when the clip lasted at least a second. PlayToggleClickListener and RecordPlayerCallback
 * share the package-visible playing flag, play button, progress bar and player with this class.
 * onCreate must run before any recording call, because it creates the timer, the recorder and the
 * views those calls use.
 */
package com.mivara.wanfantian.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.mivara.media.AudioPlayer;
import com.mivara.media.Mp3Recorder;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.untils.CacheUtils;
import com.mivara.wanfantian.untils.ToastUtil;

import java.io.File;

public class FileChooserDialog extends Dialog implements View.OnClickListener {
    private View recordButton;
    ImageButton cancelButton;
    ImageButton okButton;
    private ProgressBar recordProgress;
    private ViewFlipper flipper;
    /**
     * Called only from the OK button, with the path and whole-second duration of the last
     * recording.
     */
    private final OnFileSelectedListener listener;
    /**
     * Set by startRecording and read by playback and the OK button; it stays null until the first
     * recording starts.
     */
    private String filePath;
    boolean playing;
    ImageView playButton;
    ImageView volumeView;
    ProgressBar playProgress;
    private Mp3Recorder recorder;
    AudioPlayer player;
    private long startTime;
    private long stopTime;
    /**
     * Whole seconds of the last recording, as computed in stopRecording.
     */
    long duration;
    private RecordTimer timer;

    public interface OnFileSelectedListener {
        void onRecordFinished(String filePath, long duration);
    }

    public FileChooserDialog(Context context, OnFileSelectedListener onFileSelectedListener) {
        super(context);
        this.playing = false;
        getWindow().requestFeature(1);
        this.player = new AudioPlayer();
        this.listener = onFileSelectedListener;
        // The player callback is attached once here and serves every later playback.
        this.player.setListener(new RecordPlayerCallback(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_main);
        // Tapping outside and the back key do not close the dialog, so only the close, OK and
        // cancel buttons end it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The timer must exist before the views are bound, because touches on the record button
        // call startRecording, which resets and posts it.
        this.timer = new RecordTimer();
        bindViews();
        this.recorder = new Mp3Recorder();
    }

    private void bindViews() {
        this.flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
        this.recordProgress = (ProgressBar) findViewById(R.id.progressBar_recording);
        this.playProgress = (ProgressBar) findViewById(R.id.progressBar_playing);
        this.recordButton = findViewById(R.id.btn_recording);
        this.recordButton.setOnTouchListener(new RecordTouchListener(this));
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_close1).setOnClickListener(this);
        this.playButton = (ImageView) findViewById(R.id.cb_play_stop);
        this.playButton.setOnClickListener(new PlayToggleClickListener(this));
        this.volumeView = (ImageView) findViewById(R.id.iv_record_volume);
        setOnKeyListener(new MenuKeyListener(this));
        this.cancelButton = (ImageButton) findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
        this.okButton = (ImageButton) findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(this);
    }

    public void startPlaying() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService("audio");
        // The player is re-initialised before each play because the play toggle releases it when
        // playback is stopped.
        this.player.initPlayer();
        this.player.play(this.filePath);
    }

    public void stopRecording() {
        // The guard makes a second stop harmless, for example a release after the 30-tick timer
        // has already stopped the recording.
        if (this.recorder.isRecording()) {
            this.stopTime = System.currentTimeMillis();
            // Integer division truncates, so 1999 ms gives 1 second and 999 ms gives 0, which the
            // check below rejects.
            this.duration = (int) ((this.stopTime - this.startTime) / 1000);
            // Drops the pending tick so the progress timer stops along with the recorder.
            this.recordProgress.removeCallbacks(this.timer);
            this.recorder.stop();
            this.timer.reset();
            // A clip under one second only shows a toast; the dialog stays on the recording page
            // and filePath keeps this clip's path.
            if (this.duration < 1) {
                ToastUtil.showToast(getContext(), R.string.time_short_text);
                return;
            }
            this.volumeView.setImageResource(R.drawable.img_record_volume0);
            // Slides forward to the playback page and clears its progress bar for the new clip.
            this.flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
            this.flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
            this.flipper.showNext();
            this.playProgress.setProgress(0);
        }
    }

    public void startRecording(long startTime) {
        this.startTime = startTime;
        // Clips go into a video folder under the external root directory, created on first use.
        File pictDir = new File(CacheUtils.getExternalRootDir(getContext()), "video");
        if (!pictDir.exists()) {
            pictDir.mkdirs();
        }
        // The file name is the start time in milliseconds, so a start time of 12345 gives
        // video/12345.mp3; two starts in the same millisecond would share a file.
        this.filePath = pictDir.toString() + "/" + startTime + ".mp3";
        this.timer.reset();
        // The first tick comes one second after recording starts; each tick then reposts itself.
        this.recordProgress.postDelayed(this.timer, 1000);
        this.recorder.start(this.filePath, new RecorderCallback(this));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel slides back to the recording page with the reverse animations and resets the
            // play button and flag so the next recording starts from a stopped state.
            case R.id.btn_cancel:
                this.flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
                this.flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
                this.playButton.setImageResource(R.drawable.img_play_sound);
                this.playing = false;
                this.flipper.showPrevious();
                break;
            case R.id.btn_ok:
                this.listener.onRecordFinished(this.filePath, this.duration);
                dismiss();
                break;
            // Both close buttons reset the play state and dismiss without telling the listener.
            case R.id.btn_close:
            case R.id.btn_close1:
                this.playButton.setImageResource(R.drawable.img_play_sound);
                this.playing = false;
                dismiss();
                break;
        }
    }

    public void dismiss() {
        super.dismiss();
    }

    // Ticks once a second while recording and stops the recording after 30 ticks.
    class RecordTimer implements Runnable {
        /**
         * Number of ticks since the last reset, also shown as the recording progress value.
         */
        int seconds = 0;

        @Override
        public void run() {
            seconds++;
            // On the 30th tick the recording is stopped and the count reset; no new tick is
            // posted.
            if (seconds == 30) {
                FileChooserDialog.this.stopRecording();
                seconds = 0;
                FileChooserDialog.this.recordProgress.removeCallbacks(FileChooserDialog.this.timer);
            } else {
                FileChooserDialog.this.recordProgress.setProgress(seconds);
                // Any earlier tick shows the count and schedules the next one a second later.
                FileChooserDialog.this.recordProgress.postDelayed(FileChooserDialog.this.timer, 1000L);
            }
        }

        /**
         * Zeroes the count and the bar; called when a recording starts and when it stops.
         */
        public void reset() {
            seconds = 0;
            FileChooserDialog.this.recordProgress.setProgress(seconds);
        }
    }
}
