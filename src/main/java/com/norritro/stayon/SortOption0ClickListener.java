/*
 * Sort menu handler for choice 0: checks its entry, stores 0 in the activity's sortMode and starts
 * a reload; the click stays unconsumed.
 */
package com.norritro.stayon;

import android.view.MenuItem;

class SortOption0ClickListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    SortOption0ClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.setChecked(true);
        activity.sortMode = 0;
        
        activity.startLoadTask();
        return false;
    }

}
