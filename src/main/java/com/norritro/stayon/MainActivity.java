/*
 * Main screen that lists installed apps with their saved stay-on flag and lets the user toggle
 * them, sort them and control the background check service. A background load task is started from
 * onCreate, from the refresh and sort menu entries, from item selection and on return from the
 * recent-apps screen. loadApps builds the ordered rows from the database and the package manager.
 * A static instance points to the live activity between onCreate and a finishing onDestroy. The
 * options menu also stores a check delay, offers export and import, and adds extra entries only in
 * debug mode.
 */
package com.norritro.stayon;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.ListView;
import android.widget.Toast;

import com.norritro.DebugConfig;
import com.norritro.DebugMode;
import com.norritro.stayon.background.CServiceBackgroundCheck;
import com.norritro.stayon.db.AppDao;
import com.norritro.stayon.db.AppRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class MainActivity extends CAppsList {
    private final String tag = "MainActivity";
    /**
     * Set in onCreate and cleared only in a finishing onDestroy, so getInstance returns null
     * before creation and after a final close.
     */
    private static MainActivity instance = null;

    /**
     * True for three seconds after a first back press; the task scheduled on exitTimer clears it.
     */
    boolean exitPending = false;
    private Timer exitTimer = new Timer();

    private ListView listView = null;
    MenuItem stopMenuItem = null;

    /**
     * Sort choice from 0 to 3, written by the sort menu listeners just before each reload.
     */
    int sortMode = 0;
    private final int sortDefault = 0;

    /**
     * Rebuilds the shared app list; showApps hands the rows to the UI thread. A package with no
     * saved record counts as inactive with mode 0. A null or empty package name is skipped.
     * Example: installed A (active), B (no record) and C (active) give A and C sorted, then B.
     */
    final void loadApps(int sortOrder) {
        // The database is read once into a map keyed by package name and closed before the loop,
        // so each lookup below is a map access.
        AppDao dao = new AppDao(getApplicationContext(), true);
        HashMap records = dao.getAppMap();
        dao.close();
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> installedApps = packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA);
        int size = installedApps.size();
        ArrayList<AppItem> activeApps = new ArrayList<>();
        ArrayList<AppItem> inactiveApps = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ApplicationInfo info = installedApps.get(i);
            if (info != null) {
                CharSequence label = info.loadLabel(packageManager);
                if (info.packageName != null && !info.packageName.equals("")) {
                    int active = 0;
                    // Mode comes from the record's use field and the active flag from its screenOn
                    // field; any nonzero screenOn puts the item in the first group.
                    AppRecord record = (AppRecord) records.get(info.packageName);
                    int mode;
                    if (record != null) {
                        mode = record.use;
                        active = record.screenOn;
                    } else {
                        mode = 0;
                    }
                    if (active == 0) {
                        inactiveApps.add(new AppItem(this, label.toString(), info.packageName, active, mode));
                    } else {
                        activeApps.add(new AppItem(this, label.toString(), info.packageName, active, mode));
                    }
                }
            }
        }
        // active apps come first, each group sorted by the chosen order
        AppComparator comparator = new AppComparator(this, sortOrder);
        // The two groups are sorted separately and the inactive group is appended, so sorting
        // never mixes active and inactive apps.
        Collections.sort(activeApps, comparator);
        Collections.sort(inactiveApps, comparator);
        activeApps.addAll(inactiveApps);
        showApps(activeApps);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Treats an empty daily usage list for the last 24 hours as missing usage access. Before
     * Android 5.0 there is no such permission, so it reports true.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        UsageStatsManager mUsageStatsManager = (UsageStatsManager) this
                .getSystemService("usagestats");
        // The window starts 1000*60*60*24 = 86,400,000 ms before now; that product fits in an int
        // before it is subtracted from the long time.
        long time = System.currentTimeMillis();
        // We get usage stats for the last 24 hours
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60 * 60 * 24,
                time);

        if (stats.size() == 0) {
            Log.i(tag, "The user may not allow the access to apps usage. ");
            return false;
        }

        return true;
    }

    /**
     * Each call creates a new task, since an AsyncTask instance can be executed only once.
     */
    final void startLoadTask() {
        LoadDataTask task = new LoadDataTask(this, this);
        task.execute(new String[0]);
    }

    @Override
    protected boolean onItemSelected(int idx) {
        if (!super.onItemSelected(idx)) {
            startLoadTask();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is used by the recent-apps menu entry, so the list is reloaded whenever
        // that screen returns with any result other than cancel.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    startLoadTask();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first press arms a three-second window and shows a toast; a second press inside it
        // finishes the activity. Presses at 0 s and 2 s exit, presses at 0 s and 4 s only show the
        // toast twice.
        if (!exitPending) {
            exitTimer.schedule(new BackPressResetTask(this), 3000);
            exitPending = true;

            Resources res = getResources();
            Toast.makeText(this, res.getString(R.string.toast_terminate), Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the other setup steps, so getInstance already returns this activity while the
        // rest of onCreate runs.
        instance = this;
        setContentView(R.layout.main);
        Context context = getApplicationContext();

        listView = (ListView) findViewById(R.id.listView);
        // The list is bound to the base class's adapter before the first load task is started.
        listView.setAdapter(super.getAdapter());
        startLoadTask();
        initViews();

        // Appends the installed version: a title T with version 1.2 becomes "T v1.2". If the
        // lookup fails, the title stays unchanged.
        CharSequence title = getTitle();
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            title = title + " v" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "version info : ", e);
        }

        setTitle(title);

        SharedPreferences pref = getSharedPreferences("stayon.pref",
                Context.MODE_PRIVATE);
        // Same key as PrefUtil uses. A missing value means the check is on, so on a first run the
        // service is restarted when it is not already running.
        boolean checkBackground = pref.getBoolean("checkBackgroud", true);
        if (checkBackground && !CServiceBackgroundCheck.isServiceRunning(this))
        {
            CServiceBackgroundCheck.restartService(context);
        }

        // Android 5.0+: ask for usage access when it is missing
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && !hasUsageAccess()) {
            // The dialog cannot be cancelled by back or an outside tap. The positive button leads
            // to the usage-access handling and the negative one to the cancel listener.
            Resources res = getResources();
            DialogInterface.OnClickListener confirmListener = new UsageAccessClickListener(this);
            DialogInterface.OnClickListener cancelListener = new CancelDialogListener(this);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(res.getString(R.string.dlg_packagepermitssion_text))
                    .setCancelable(false).setPositiveButton("예", confirmListener)
                    .setNegativeButton("아니요", cancelListener);
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show alert
            alertDialog.setTitle(res.getString(R.string.dlg_packagepermitssion_title));
            alertDialog.show();
        }
    }

    /**
     * This method is called only once the first time we show the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Context context = getApplicationContext();
        Resources res = getResources();

        menu.add(res.getString(R.string.menu_main_recent_app))//
                .setIcon(android.R.drawable.ic_menu_recent_history)//
                .setOnMenuItemClickListener(
                        new RecentAppsClickListener(this, context));
        menu.add(res.getString(R.string.menu_main_refresh))//
                .setIcon(android.R.drawable.ic_menu_rotate)//
                .setOnMenuItemClickListener(new RefreshClickListener(this));

        SubMenu sub = menu.addSubMenu(res.getString(R.string.menu_main_sort));
        sub.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
        // The sort entries share group 2 and are made exclusively checkable below, so checking one
        // unchecks the others; the first entry starts checked when the menu is built.
        final int sortGroup = 2;
        String[] sortTypes = res.getStringArray(R.array.menu_main_sort_array);
        sub.add(sortGroup, 0, 0, sortTypes[0])//
                .setOnMenuItemClickListener(new SortOption0ClickListener(this))//
                .setChecked(true);
        sub.add(sortGroup, 1, 1, sortTypes[1])//
                .setOnMenuItemClickListener(new SortOption1ClickListener(this))//
                .setChecked(false);
        sub.add(sortGroup, 1, 2, sortTypes[2])//
                .setOnMenuItemClickListener(new SortOption2ClickListener(this))//
                .setChecked(false);
        sub.add(sortGroup, 1, 3, sortTypes[3])//
                .setOnMenuItemClickListener(new SortOption3ClickListener(this))//
                .setChecked(false);
        sub.setGroupCheckable(sortGroup, true, true);

        // One entry toggles the service. Its title and icon show the action available now: stop
        // while the service runs, start otherwise.
        stopMenuItem = menu.add(res.getString(R.string.menu_main_service_stop))//
                .setOnMenuItemClickListener(new ServiceToggleListener(this,context,res));

        if (CServiceBackgroundCheck.isServiceRunning(this)) {
            stopMenuItem.setTitle(res.getString(R.string.menu_main_service_stop));
            stopMenuItem.setIcon(android.R.drawable.ic_media_pause);
        }
        else {
            stopMenuItem.setTitle(res.getString(R.string.menu_main_service_start));
            stopMenuItem.setIcon(android.R.drawable.ic_media_play);
        }

        // Thirty delay entries run from 500 ms to 15,000 ms in 500 ms steps, with item ids 0 to
        // 29. The entry equal to the stored delay is checked: the default 5000 ms is i = 9 and
        // shows as "5.0s" plus the default label. A stored value that is not one of these steps
        // leaves no entry checked.
        int delayTime = PrefUtil.getCheckDelay(this);
        final int groupId = 1;
        SubMenu delaySub = menu.addSubMenu(res.getString(R.string.menu_main_delay));
        delaySub.setIcon(android.R.drawable.ic_menu_preferences);
        for (int i = 0; i < 30; i++) {
            int time = 500 * (i + 1);
            String subTitle = (5000 == time) ? ((float) time / 1000) + "s ("
                    + res.getString(R.string.menu_main_delay_default) + ")"
                    : ((float) time / 1000) + "s";
            MenuItem item = delaySub.add(groupId, i, i, subTitle)//
                    .setOnMenuItemClickListener(new ModeSelectListener(this, time));
            if (time == delayTime) {
                item.setChecked(true);
            }
            else {
                item.setChecked(false);
            }
        }
        delaySub.setGroupCheckable(groupId, true, true);

        final int exportImport = 3;
        SubMenu exSub = menu.addSubMenu(res.getString(R.string.menu_main_export_import));
        exSub.setIcon(android.R.drawable.ic_menu_save);
        exSub.add(exportImport, 0, 0, res.getString(R.string.pref_list_export))//
                .setOnMenuItemClickListener(new ExportMenuListener(this, context));
        exSub.add(exportImport, 1, 1, res.getString(R.string.pref_list_import))//
                .setOnMenuItemClickListener(new ImportMenuListener(this, context));
        // Export and import are plain actions, so their group is not checkable.
        exSub.setGroupCheckable(exportImport, false, true);

        // Debug mode only: a sensor test entry, then about, preferences and, on Android 5.0 and
        // later, a usage-access test entry.
        if (DebugConfig.debug == DebugMode.ON) {
            menu.add("sensor")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setOnMenuItemClickListener(new ProximityTestListener(this, context));
        }

        if (DebugConfig.debug == DebugMode.ON) {
            menu.add(res.getString(R.string.menu_main_about))//
                    .setIcon(android.R.drawable.ic_dialog_info)//
                    .setOnMenuItemClickListener(new NoOpMenuListener(this));

            menu.add(res.getString(R.string.menu_main_preference)) //
                    .setIcon(android.R.drawable.ic_menu_preferences) //
                    .setOnMenuItemClickListener(
                            new PreferenceMenuListener(this, context));

            // TEST
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                menu.add("TEST: USAGE ACCESS")//
                        .setOnMenuItemClickListener(new UsageAccessMenuListener(this));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d(tag, "onDestroy");
        // Cleanup runs only on a real finish. A destroy for recreation, such as a rotation, skips
        // it and leaves instance set.
        if (isFinishing()) {
            Log.d(tag, "onDestroy : isFinishing - true");
            instance = null;
            releaseResources();
            clearData();
            shutdown();
        }

        super.onDestroy();
    }
}
