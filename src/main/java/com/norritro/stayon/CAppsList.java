/*
 * Shared base for the app-list activities. onCreate builds the backing list, an adapter over that
 * same list and an AppDao; subclasses then fill the list through showApps from their load tasks.
 * Checkbox clicks end in onItemSelected, which flips and stores the tick. createAppDialog routes a
 * confirmed launch back to onPackageConfirmed. All fields start null, so onCreate must run before
 * any other method, and shutdown closes the dao at the end.
 */
package com.norritro.stayon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.norritro.stayon.db.AppDao;
import com.norritro.stayon.db.AppRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app list screens: holds the list of AppItems, its adapter, the screen's AppDao and
 * the ad banner, and stores a ticked or unticked app.
 */
public abstract class CAppsList extends Activity {
    /**
     * The adapter is handed this same list object, so the list is changed in place and never
     * replaced.
     */
    private ArrayList<AppItem> appList = null;
    private AppListAdapter adapter = null;
    private AppDao dao = null;
    private AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appList = new ArrayList<>();
        adapter = new AppListAdapter(this, this, appList);
        // One dao per screen instance; shutdown closes it.
        dao = new AppDao(getApplicationContext(), true);
    }

    final ArrayList<AppItem> getAppList() {
        return appList;
    }

    final AppListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Puts loaded items in the list on the UI thread, where the ListView reads it, and tells the
     * ListView in the same step. The list is cleared first, so repeated loads never append
     * duplicates. The load tasks call this from their worker thread.
     */
    final void showApps(final List<AppItem> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appList.clear();
                appList.addAll(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Flips the item's active flag and stores it: the app's row is updated, or a row with use 1 is
     * inserted for an app never saved. Returns whether it was stored.
     */
    protected boolean onItemSelected(int idx) {
        AppItem item = appList.get(idx);
        // A value of 0 becomes 1, and any non-zero value becomes 0.
        item.setActive(item.getActive() == 0 ? 1 : 0);
        // Looking up the package decides between an update and an insert; only the first matching
        // row is updated.
        AppRecord[] rows = dao.getAppsByPackage(item.getPackageName(), false);
        if (rows.length > 0) {
            return dao.updateScreenOn(rows[0].id, item.getActive());
        }
        // A new row takes the label as its name and use 1; the DAO tests show insertApp returns
        // false for a package that already has a row.
        return dao.insertApp(1, item.getLabel(), item.getPackageName(), item.getActive());
    }

    /**
     * Asks whether to start the app; "예" hands the package to onPackageConfirmed.
     */
    final AlertDialog createAppDialog(String name, String packageName) {
        Resources res = getResources();
        return new AlertDialog.Builder(this).setTitle(name)
                .setMessage(res.getString(R.string.dlg_app_run_text))
                .setPositiveButton("예", new PackageConfirmListener(this, packageName))
                .setNegativeButton("아니요", new CancelClickListener(this)).create();
    }

    final void onPackageConfirmed(String packageName) {
        // getLaunchIntentForPackage returns null for a package with no launcher activity, and then
        // nothing is started.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Places the ad banner in the container under the list.
     */
    final void initViews() {
        // The content view must already be set, since layout_ad is looked up in it.
        adView = AdFactory.createAdView(this);
        ((LinearLayout) findViewById(R.id.layout_ad)).addView(adView);
    }

    final void releaseResources() {
        // adView is still null if initViews never ran.
        if (adView != null) {
            adView.destroy();
        }
    }

    final void clearData() {
        appList.clear();
    }

    final void shutdown() {
        dao.close();
    }
}
