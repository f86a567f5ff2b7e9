/*
 * Menu handler that opens the CPreference screen with an explicit intent built from the stored
 * context and started by the activity. Returning false leaves the click unconsumed for default
 * handling.
 */
package com.norritro.stayon;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

/**
 * Listener for the Preferences menu item.
 */
class PreferenceMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    private final Context context;
    PreferenceMenuListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.startActivity(new Intent(context, CPreference.class));
        return false;
    }
}
