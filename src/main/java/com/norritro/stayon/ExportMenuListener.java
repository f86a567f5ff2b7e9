/*
 * Menu handler that exports the screen-on app list to XML through a new AppListXml built from the
 * given context. The toast shown by exportAppList is the only feedback, and returning false leaves
 * the click unconsumed.
 */
package com.norritro.stayon;

import android.content.Context;
import android.view.MenuItem;

/**
 * Listener for the Export menu item.
 */
class ExportMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    private final Context context;
    ExportMenuListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        AppListXml axl = new AppListXml(context);
        axl.exportAppList();
        return false;
    }
}
