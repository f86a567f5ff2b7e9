/*
 * Sort menu handler for choice 2: checks its entry, stores 2 in the activity's sortMode and starts
 * a reload; the click stays unconsumed.
 */
package com.norritro.stayon;

import android.view.MenuItem;

class SortOption2ClickListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    SortOption2ClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.setChecked(true);
        activity.sortMode = 2;
        activity.startLoadTask();

        return false;
    }
}
