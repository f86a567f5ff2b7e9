/*
 * Menu handler that does nothing and returns false, so the menu system still carries out the
 * item's default handling.
 */
package com.norritro.stayon;

import android.view.MenuItem;

/**
 * No-op menu item click listener.
 */
class NoOpMenuListener implements MenuItem.OnMenuItemClickListener {

    final MainActivity activity;

    NoOpMenuListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
