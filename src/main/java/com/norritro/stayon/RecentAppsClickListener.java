/*
 * Menu handler that opens the recent-apps screen for a result with request code 0. MainActivity
 * answers that code by reloading its list unless the result is cancel.
 */
package com.norritro.stayon;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

class RecentAppsClickListener implements MenuItem.OnMenuItemClickListener{
    final MainActivity activity;
    private final Context context;
    RecentAppsClickListener(MainActivity mainActivity, Context context) {
        activity = mainActivity;
        this.context = context;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.startActivityForResult(new Intent(context, CListRecentApps.class), 0);
        return false;
    }

}
