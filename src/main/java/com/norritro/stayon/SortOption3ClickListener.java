/*
 * Sort menu handler for choice 3: checks its entry, stores 3 in the activity's sortMode and starts
 * a reload; the click stays unconsumed.
 */
package com.norritro.stayon;

import android.view.MenuItem;

class SortOption3ClickListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;

    SortOption3ClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.setChecked(true);
        activity.sortMode = 3;
        activity.startLoadTask();

        return false;
    }
}
