package com.norritro.stayon;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Listener for the Usage Access confirmation dialog.
 */
class UsageAccessClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    UsageAccessClickListener(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * Any dialog button opens the screen, since which is not checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Open Usage Access settings.
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
