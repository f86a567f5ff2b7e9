/*
 * Menu handler that starts a new app-list load in the main activity and leaves the click
 * unconsumed.
 */
package com.norritro.stayon;

import android.view.MenuItem;

class RefreshClickListener implements MenuItem.OnMenuItemClickListener{
    final MainActivity activity;
    
    RefreshClickListener(MainActivity mainActivity){
        activity = mainActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.startLoadTask();
        return false;
    }

}
