/*
 * Checks the car radio button when run, which selects the driving route mode.
 */
package com.mivara.wanfantian.activity;

class CheckRouteRunnable implements Runnable {

    private final NviDetialActivity activity;

    CheckRouteRunnable(final NviDetialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.carRadio.setChecked(true);
    }
}
