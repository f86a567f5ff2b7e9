/*
 * Tests for MainActivity and the screens it opens. setUp installs three sample packages whose
 * label order differs from their package order, so each sort choice gives a distinct sequence.
 * start builds the activity, drains its load task and builds a fresh RoboMenu. click finds a menu
 * entry by title, including inside submenus, clicks it and drains tasks again. samples keeps only
 * the com.example. rows and row renders one of them, while record reads the stored row straight
 * from the apps table.
 */
package com.norritro.stayon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.norritro.DebugConfig;
import com.norritro.DebugMode;
import com.norritro.stayon.db.AppDao;
import com.norritro.stayon.db.AppRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** The main screen, its menu, the recent-apps screen and the debug screens. */
public class MainActivityTest extends AppTestBase {
    private static final String A = "com.example.a";
    private static final String B = "com.example.b";
    private static final String C = "com.example.c";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RoboMenu menu;

    @Before
    public void setUp() {
        // Name order Alpha, Beta, Gamma differs from package order a, b, c.
        install("Beta", A);
        install("Gamma", B);
        install("Alpha", C);
    }

    /**
     * setup runs create, start and resume; runTasks fills the list before the menu is built.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        runTasks();
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
    }

    /**
     * Depth-first search that returns the first entry with this title, or null when there is none.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    private void click(int titleId) {
        click(main.getString(titleId));
    }

    private void click(String title) {
        ((RoboMenuItem) find(menu, title)).click();
        runTasks();
    }

    /**
     * Filtering to com.example. keeps any other installed packages from shifting the expected
     * order.
     */
    private static List<String> samples(CAppsList list) {
        List<String> packages = new ArrayList<>();
        for (AppItem item : list.getAppList()) {
            if (item.getPackageName().startsWith("com.example.")) {
                packages.add(item.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Finds the position among the sample rows and renders that row through the adapter.
     */
    private static View row(CAppsList list, String packageName) {
        return list.getAdapter().getView(samples(list).indexOf(packageName), null, null);
    }

    private AppRecord record(String packageName) {
        AppDao dao = new AppDao(context, true);
        AppRecord[] rows = dao.getAppsByPackage(packageName, false);
        dao.close();
        return rows.length == 0 ? null : rows[0];
    }

    @Test
    public void listShowsTickedAppsFirstAndTitleShowsVersion() {
        store(A, 1);
        store(B, 0);
        start();

        // Ticked A (Beta) comes first, then the unticked rows in label order: Alpha (C), then
        // Gamma (B).
        assertEquals(Arrays.asList(A, C, B), samples(main));
        // The title ends with the version text.
        assertTrue(main.getTitle().toString().endsWith(" v1.0"));
        View row = row(main, A);
        assertEquals("Beta", ((TextView) row.findViewById(R.id.text_name)).getText());
        assertEquals(A, ((TextView) row.findViewById(R.id.text_package)).getText());
        assertTrue(((CheckBox) row.findViewById(R.id.check_active)).isChecked());
    }

    @Test
    public void tickStoresAppAndRefreshPutsItFirst() {
        start();
        // Ticking B, which has no stored row, inserts one with screenOn 1 and use 1.
        row(main, B).findViewById(R.id.check_active).performClick();
        assertEquals(1, record(B).screenOn);
        assertEquals(1, record(B).use);

        ((RoboMenuItem) find(menu, main.getString(R.string.menu_main_refresh))).click();
        // Only the background step runs here; the looper idle comes later.
        runWorker();
        // The worker leaves the shown list alone; the new rows reach it on the main thread.
        assertEquals(Arrays.asList(C, A, B), samples(main));
        shadowOf(Looper.getMainLooper()).idle();
        // After delivery, ticked B (Gamma) leads, followed by Alpha (C) and Beta (A).
        assertEquals(Arrays.asList(B, C, A), samples(main));

        // The second click finds the existing row and updates it to 0 instead of inserting.
        row(main, B).findViewById(R.id.check_active).performClick();
        assertEquals(0, record(B).screenOn);
    }

    @Test
    public void appDialogConfirmStartsAppAndCancelJustCloses() {
        // Registers a launcher activity for A so that getLaunchIntentForPackage finds one; without
        // it, confirming would start nothing.
        ComponentName launcher = new ComponentName(A, A + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        start();
        ShadowActivity shadow = shadowOf(main);

        // Tapping the name area opens the dialog, titled with the app's label.
        row(main, A).findViewById(R.id.layout_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Beta", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(launcher, shadow.getNextStartedActivity().getComponent());

        row(main, A).findViewById(R.id.layout_name).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog; no activity is started.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void sortMenuOrdersByEachChoice() {
        start();
        String[] sorts = main.getResources().getStringArray(R.array.menu_main_sort_array);
        // sorts[0] is the start-up order, labels ascending: Alpha (C), Beta (A), Gamma (B).
        assertEquals(Arrays.asList(C, A, B), samples(main));
        click(sorts[1]);
        // sorts[1] gives labels descending: Gamma (B), Beta (A), Alpha (C).
        assertEquals(Arrays.asList(B, A, C), samples(main));
        click(sorts[2]);
        // sorts[2] gives packages ascending: a, b, c.
        assertEquals(Arrays.asList(A, B, C), samples(main));
        click(sorts[3]);
        // sorts[3] gives packages descending: c, b, a; sorts[0] then restores the label order.
        assertEquals(Arrays.asList(C, B, A), samples(main));
        click(sorts[0]);
        assertEquals(Arrays.asList(C, A, B), samples(main));
    }

    @Test
    public void recentAppsListsUsedAppsAndMainReloadsAfterTick() {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = context.getSystemService(UsageStatsManager.class);
        String[] used = {B, "com.example.removed", A, B};
        // lastTimeUsed is now minus 2, 3, 4 and 5 minutes for B, removed, A and B. So B leads on
        // its newest use, the uninstalled package drops out and the second B merges into the
        // first, leaving B, A.
        for (int i = 0; i < used.length; i++) {
            shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                    .setPackageName(used[i]).setFirstTimeStamp(now - 3_600_000)
                    .setLastTimeStamp(now - 60_000).setLastTimeUsed(now - 60_000 * (i + 2)).build());
        }
        start();
        click(R.string.menu_main_recent_app);
        // The recent-apps screen is opened for a result with request code 0.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, forResult.requestCode);

        CListRecentApps recent = Robolectric.buildActivity(CListRecentApps.class, forResult.intent)
                .setup().get();
        runTasks();
        assertEquals(Arrays.asList(B, A), samples(recent));
        // Position 1 is A; its tick is stored, which sets RESULT_OK.
        recent.getAdapter().getView(1, null, null).findViewById(R.id.check_active).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        RoboMenu recentMenu = new RoboMenu(recent);
        recent.onCreateOptionsMenu(recentMenu);
        ((RoboMenuItem) find(recentMenu, recent.getString(R.string.menu_recent_close))).click();
        assertTrue(recent.isFinishing());

        // Passing RESULT_OK back makes main reload, so ticked A now comes first.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        runTasks();
        assertEquals(A, samples(main).get(0));
        assertEquals(1, record(A).screenOn);
    }

    @Test
    public void delayMenuStoresDelayAndRestartsRunningService() {
        start();
        // Drains the services started at start-up, so the next one read comes from the menu click.
        while (shadowOf(main).getNextStartedService() != null) {
        }
        setServiceRunning(true);
        // The "1.5s" entry stores 1500 ms and restarts the running service with an explicit
        // package.
        click("1.5s");
        assertEquals(1500, PrefUtil.getCheckDelay(main));
        Intent restarted = shadowOf(main).getNextStartedService();
        assertEquals("StayOn.BackgroundCheck", restarted.getAction());
        assertEquals(main.getPackageName(), restarted.getPackage());
    }

    @Test
    public void serviceMenuTogglesServiceSettingAndTitle() {
        start();
        // Keeps the same MenuItem, whose title switches between start and stop.
        MenuItem item = find(menu, main.getString(R.string.menu_main_service_start));
        PrefUtil.setCheckBackground(main, false);
        click(R.string.menu_main_service_start);
        assertTrue(PrefUtil.isCheckBackground(main));
        assertEquals(main.getString(R.string.menu_main_service_stop), item.getTitle());

        setServiceRunning(true);
        click(R.string.menu_main_service_stop);
        assertFalse(PrefUtil.isCheckBackground(main));
        assertEquals(main.getString(R.string.menu_main_service_start), item.getTitle());
        assertEquals("StayOn.BackgroundCheck", shadowOf(main).getNextStoppedService().getAction());
    }

    /**
     * The export file's fixed path under external storage.
     */
    private File exportFile() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.norritro.stayon/export/stayon_app_list.xml");
    }

    @Test
    public void exportThenImportRoundTripsTickedApps() throws Exception {
        // Only the ticked rows, A and C, are expected in the export; B is stored as unticked.
        store(A, 1);
        store(C, 1);
        store(B, 0);
        start();
        click(R.string.pref_list_export);
        String xml = new String(Files.readAllBytes(exportFile().toPath()), "UTF-8");
        assertTrue(xml.contains("pkg_name=\"" + A + "\"") && xml.contains("pkg_name=\"" + C + "\""));
        assertFalse(xml.contains(B));

        // The table is emptied first, so any rows after the import can only come from the file.
        AppDao dao = new AppDao(context, true);
        dao.deleteAll();
        dao.close();
        click(R.string.pref_list_import);
        assertEquals(1, record(A).screenOn);
        assertEquals(1, record(C).screenOn);
        // B was never exported, so it has no row; the list shows ticked C (Alpha) and A (Beta),
        // then B.
        assertNull(record(B));
        assertEquals(Arrays.asList(C, A, B), samples(main));
    }

    @Test
    public void exportWithNothingTickedWarnsAndWritesNoFile() {
        // With nothing ticked, the export only shows a toast and writes no file.
        store(A, 0);
        start();
        click(R.string.pref_list_export);
        assertEquals(main.getString(R.string.pref_toast_no_item), ShadowToast.getTextOfLatestToast());
        assertFalse(exportFile().exists());
    }

    @Test
    public void importWithoutFileWarnsAndKeepsTable() {
        store(A, 1);
        start();
        // With no export file, the import warns and leaves the stored rows as they are.
        click(R.string.pref_list_import);
        assertEquals(main.getString(R.string.toast_sdcard_no_file), ShadowToast.getTextOfLatestToast());
        assertEquals(1, record(A).screenOn);
    }

    @Test
    public void backTwiceFinishesAndFinishingCleansUp() {
        start();
        // The first back press only warns.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.toast_terminate), ShadowToast.getTextOfLatestToast());
        // Running the reset task directly clears the first press, so the next back press warns
        // again instead of finishing.
        new BackPressResetTask(main).run();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Destroying a finishing main clears the static instance and empties the list.
        controller.pause().stop().destroy();
        assertNull(MainActivity.getInstance());
        assertTrue(main.getAppList().isEmpty());
    }

    @Test
    public void usagePromptOpensUsageAccessSettings() {
        start();
        // The usage-access prompt is already showing after start; its positive button opens the
        // usage access settings.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dlg_packagepermitssion_text), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void adBannerSitsInItsContainer() {
        start();
        ViewGroup container = main.findViewById(R.id.layout_ad);
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void debugMenuOpensSensorPreferenceAndUsageScreens() {
        start();
        assertNull(find(menu, "sensor"));
        // The flag is read only while the menu is built, so rebuilding while it is ON adds the
        // debug entries; finally restores OFF for the other tests.
        DebugConfig.debug = DebugMode.ON;
        try {
            menu = new RoboMenu(main);
            main.onCreateOptionsMenu(menu);
        } finally {
            DebugConfig.debug = DebugMode.OFF;
        }

        click("sensor");
        Intent sensorIntent = shadowOf(main).getNextStartedActivity();
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // The sensor is added before the screen starts, so onResume finds one to register for.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        CTestProximity sensorScreen = Robolectric.buildActivity(CTestProximity.class, sensorIntent).setup().get();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] {3f}).build());
        // The first child of the content frame is the bare TextView.
        TextView reading = (TextView) ((ViewGroup) sensorScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("3.0", reading.getText());

        click(main.getString(R.string.menu_main_preference));
        CPreference preferences = Robolectric.buildActivity(CPreference.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The key is spelled as stored; unticking writes straight into the file that PrefUtil
        // reads.
        CheckBoxPreference check = (CheckBoxPreference) preferences.findPreference("checkBackgroud");
        assertTrue(check.isChecked());
        check.setChecked(false);
        assertFalse(PrefUtil.isCheckBackground(main));

        click("TEST: USAGE ACCESS");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void daoRejectsIdZeroUpdate() {
        AppDao dao = new AppDao(context, true);
        // An update with id 0 is expected to return false.
        assertFalse(dao.updateScreenOn(0, 1));
        dao.close();
    }

    @Test
    public void daoOpensAgainAfterClose() {
        store(A, 1);
        AppDao dao = new AppDao(context, true);
        dao.close();
        // A closed dao can be opened again and reads the stored rows.
        dao.open();
        assertTrue(dao.isOpen());
        assertEquals(1, dao.getAppsByPackage(A, false)[0].screenOn);
        dao.close();
    }

    @Test
    public void daoRejectsSecondInsertOfSamePackage() {
        store(A, 1);
        AppDao dao = new AppDao(context, true);
        // A second insert for a stored package returns false and leaves the first row unchanged.
        assertFalse(dao.insertApp(1, "Other", A, 0));
        assertEquals(1, dao.getAppMap().size());
        dao.close();
        assertEquals(1, record(A).screenOn);
    }
}
