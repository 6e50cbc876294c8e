/*
 * A TextView that shows the time left until endTime as hours, minutes and seconds and refreshes
 * about once a second by posting a ticker. Once the end time has passed it shows a fixed text with
 * a set background color and stops posting.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownTextView extends TextView {
    private long endTime;
    Runnable ticker = new CountDownTextTicker(this);

    public CountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the end time (in milliseconds) and starts counting down to it. */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // Cancels any pending tick so repeated calls don't run two refresh loops.
        removeCallbacks(this.ticker);
        updateCountDown();
    }

    final void updateCountDown() {
        long t = this.endTime - System.currentTimeMillis();
        // Once time is up, nothing is posted again, so the countdown stops.
        if (t < 0) {
            setText("已结束");
            setBackgroundColor(-6250336);
            return;
        }
        // For t = 3,725,000 ms, hours is 1, minutes 2 and seconds 5, shown as "1:02:05"; hours are
        // not padded and can go past 24.
        long hours = t / 3600000L;
        long minites = (t - (3600000L * hours)) / 60000;
        setText(String.format("%1$s:%2$02d:%3$02d", new Object[]{Long.valueOf(hours), Long.valueOf(minites), Long.valueOf(((t - (3600000L * hours)) - (60000 * minites)) / 1000)}));
        // Schedules the next refresh a second later through the ticker.
        postDelayed(this.ticker, 1000);
    }
}
