/*
 * Menu handler that switches the background check service on or off. When CServiceBackgroundCheck
 * reports the service running, it is stopped and disabled; otherwise it is restarted. Each branch
 * shows a toast and relabels the activity's shared stopMenuItem, so that its title and its play or
 * pause icon name the action the next click will take.
 */
package com.norritro.stayon;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.norritro.stayon.background.CServiceBackgroundCheck;

/**
 * Listener for toggling the background check service on/off.
 */
class ServiceToggleListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    private final Context context;
    private final Resources resources;
    ServiceToggleListener(MainActivity activity, Context context, Resources resources) {
        this.activity = activity;
        this.context = context;
        this.resources = resources;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Nothing is cached here; the running check is made on every click, so the branch taken
        // depends only on that call's answer.
        if (CServiceBackgroundCheck.isServiceRunning(activity)) {
            CServiceBackgroundCheck.stopAndDisable(context);
            Toast.makeText(context, resources.getString(R.string.toast_service_stop),
                    Toast.LENGTH_SHORT).show();
            // stopMenuItem must already be set on the activity before the first click, because
            // both branches write to it.
            activity.stopMenuItem
                    .setTitle(resources.getString(R.string.menu_main_service_start));
            activity.stopMenuItem.setIcon(android.R.drawable.ic_media_play);
        } else {
            CServiceBackgroundCheck.restartService(context);
            Toast.makeText(context, resources.getString(R.string.toast_service_start),
                    Toast.LENGTH_SHORT).show();
            activity.stopMenuItem
                    .setTitle(resources.getString(R.string.menu_main_service_stop));
            activity.stopMenuItem.setIcon(android.R.drawable.ic_media_pause);
        }
        return false;
    }
}
