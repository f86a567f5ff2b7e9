package com.norritro.stayon;

import android.content.Intent;
import android.provider.Settings;
import android.view.MenuItem;

/**
 * Listener for the Usage Access menu item (when access is not yet granted).
 */
class UsageAccessMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    UsageAccessMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Open the system Usage Access settings screen
        if (!activity.hasUsageAccess()) {
            activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
        return false;
    }
}
