/*
 * Timer task that clears the activity's pending-exit flag, so a second back press must come before
 * it runs.
 */
package com.norritro.stayon;

import java.util.TimerTask;

class BackPressResetTask extends TimerTask {
    final MainActivity activity;

    BackPressResetTask(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
