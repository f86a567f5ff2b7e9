/*
 * Sort menu handler for choice 1: checks its entry, stores 1 in the activity's sortMode and starts
 * a reload; the click stays unconsumed.
 */
package com.norritro.stayon;

import android.view.MenuItem;

class SortOption1ClickListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    SortOption1ClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.setChecked(true);
        activity.sortMode = 1;
        
        activity.startLoadTask();
        return false;
    }
}
