/*
 * Recent-apps screen. onCreate sets the layout, binds the shared adapter and starts LoadAppsTask,
 * which calls loadRecentApps. That method merges the package order from getRecentPackages with the
 * stored tick and use values, keeps only installed packages, and hands the rows to showApps for
 * the UI thread. Ticks go through the base onItemSelected, and a successful store marks the result
 * for the caller. Ads, list and dao are released only when the activity is really finishing.
 */
package com.norritro.stayon;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.norritro.stayon.db.AppDao;
import com.norritro.stayon.db.AppRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Lists the installed apps used in the last 24 hours, most recent first, with the same tick boxes
 * as the main list. A stored tick sets RESULT_OK, so MainActivity reloads on return.
 */
public class CListRecentApps extends CAppsList {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ((ListView) findViewById(R.id.listView)).setAdapter(getAdapter());
        // Loading is asynchronous, so the list is still empty when onCreate returns.
        new LoadAppsTask(this, this).execute(new String[0]);
        initViews();
    }

    /**
     * Package names used in the last 24 hours, most recent first, each once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    private LinkedHashSet<String> getRecentPackages() {
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        // Lollipop and later read daily usage stats; older releases fall back to the recent task
        // list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService("usagestats");
            long time = System.currentTimeMillis();
            // The window is the 86,400,000 ms before now; 1000 * 60 * 60 * 24 fits in an int, so
            // the product does not overflow.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    time - 1000 * 60 * 60 * 24, time);
            // Sorts newest first by last use: times 100, 300 and 200 come out as 300, 200, 100.
            Collections.sort(stats, new Comparator<UsageStats>() {
                @Override
                public int compare(UsageStats s1, UsageStats s2) {
                    return Long.compare(s2.getLastTimeUsed(), s1.getLastTimeUsed());
                }
            });
            // A package can appear in several entries; LinkedHashSet keeps it only at its first,
            // and so most recent, position.
            for (UsageStats stat : stats) {
                packages.add(stat.getPackageName());
            }
        } else {
            List<ActivityManager.RecentTaskInfo> tasks = ((ActivityManager) getSystemService(
                    Context.ACTIVITY_SERVICE)).getRecentTasks(Integer.MAX_VALUE, 0);
            for (ActivityManager.RecentTaskInfo task : tasks) {
                // Tasks whose base intent has no component are skipped.
                if (task.baseIntent.getComponent() != null) {
                    packages.add(task.baseIntent.getComponent().getPackageName());
                }
            }
        }
        return packages;
    }

    /**
     * Called by LoadAppsTask off the UI thread. Packages that are no longer installed are skipped.
     */
    final void loadRecentApps() {
        AppDao dao = new AppDao(getApplicationContext(), true);
        // The map is keyed by package name, as the lookup below relies on; it is read once and the
        // dao closed before the package loop starts.
        HashMap records = dao.getAppMap();
        dao.close();
        PackageManager packageManager = getPackageManager();
        ArrayList<AppItem> appList = new ArrayList<>();
        for (String packageName : getRecentPackages()) {
            try {
                // getApplicationInfo throws NameNotFoundException for a package that is no longer
                // installed, for example a usage entry for a removed app, and the empty catch
                // drops that package.
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                AppRecord record = (AppRecord) records.get(packageName);
                // A package with no stored row shows as unticked with use 0.
                appList.add(new AppItem(this, info.loadLabel(packageManager).toString(), packageName,
                        record == null ? 0 : record.screenOn, record == null ? 0 : record.use));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        showApps(appList);
    }

    @Override
    protected boolean onItemSelected(int idx) {
        boolean stored = super.onItemSelected(idx);
        // Only a successful store sets RESULT_OK, which is what makes MainActivity reload; a
        // failed store leaves the result unchanged.
        if (stored) {
            setResult(RESULT_OK);
        }
        return stored;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single close entry finishes this screen through FinishMenuClickListener.
        menu.add(getResources().getString(R.string.menu_recent_close))
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                .setOnMenuItemClickListener(new FinishMenuClickListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only when the screen is finishing, not when it is destroyed for any other
        // reason.
        if (isFinishing()) {
            releaseResources();
            clearData();
            shutdown();
        }
        super.onDestroy();
    }
}
