/*
 * Menu handler that finishes the recent-apps screen; returning false leaves the click unconsumed
 * for further menu handling.
 */
package com.norritro.stayon;

import android.view.MenuItem;

class FinishMenuClickListener implements MenuItem.OnMenuItemClickListener{

    final CListRecentApps activity;
    
    FinishMenuClickListener(CListRecentApps activity){
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.finish();
        return false;
    }

}
