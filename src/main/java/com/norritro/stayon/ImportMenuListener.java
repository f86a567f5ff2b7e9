/*
 * Menu handler that restores the apps table from the exported XML and then reloads the list. The
 * reload runs whether or not the import succeeded, because the result of importAppList is ignored.
 */
package com.norritro.stayon;

import android.content.Context;
import android.view.MenuItem;

/**
 * Listener for the Import menu item.
 */
class ImportMenuListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    private final Context context;
    ImportMenuListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        AppListXml axl = new AppListXml(context);
        axl.importAppList();
        // ui refresh
        activity.startLoadTask();
        return false;
    }
}
