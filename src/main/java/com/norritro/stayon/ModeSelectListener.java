/*
 * Menu handler that marks its item as checked, stores the chosen check-delay mode through PrefUtil
 * and restarts the background check service. The restart happens only when CServiceBackgroundCheck
 * reports the service running, so a stopped service stays stopped.
 */
package com.norritro.stayon;

import android.content.Intent;
import android.view.MenuItem;

import com.norritro.stayon.background.CServiceBackgroundCheck;

class ModeSelectListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    private final int mode;
    ModeSelectListener(MainActivity activity, int m) {
        this.activity = activity;
        mode = m;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        item.setChecked(true);
        PrefUtil.setCheckDelay(activity, mode);
        // 서비스가 동작되고 있는 중이면 실행중인 서비스를 종료하고 다시 실행한다.
        if (CServiceBackgroundCheck.isServiceRunning(activity)) {
            // Stopping before starting makes the service be created again, instead of only
            // receiving one more start command.
            activity.stopService(new Intent("StayOn.BackgroundCheck").setPackage(activity.getPackageName()));
            activity.startService(new Intent("StayOn.BackgroundCheck").setPackage(activity.getPackageName()));
        }
        return false;
    }
}
