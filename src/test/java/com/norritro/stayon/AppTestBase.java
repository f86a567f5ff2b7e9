/*
 * Shared Robolectric setup for the tests. setUpHost swaps the AsyncTask executor for a paused one,
 * so load tasks stay queued until runWorker or runTasks drains them. install, store and
 * setServiceRunning seed the package manager, the apps table and the running-service list before a
 * screen starts. runTasks is the usual step after starting a screen or clicking a menu entry.
 */
package com.norritro.stayon;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.norritro.stayon.background.CServiceBackgroundCheck;
import com.norritro.stayon.db.AppDao;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Host-side helpers: sample apps, the apps table, the running service and the load tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application context;
    private PausedExecutorService executor;

    @Before
    public void setUpHost() {
        context = RuntimeEnvironment.getApplication();
        executor = new PausedExecutorService();
        // This must happen before any activity starts, otherwise its load task would go to the
        // default executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    protected void install(String label, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is what loadLabel returns, so the list rows show this label.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Stores a row as the app would after a tick (screenOn 1) or untick (0). */
    protected void store(String packageName, int screenOn) {
        AppDao dao = new AppDao(context, true);
        // The package name doubles as the stored label.
        dao.insertApp(1, packageName, packageName, screenOn);
        dao.close();
    }

    protected void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context, CServiceBackgroundCheck.class);
        // An empty list makes the service appear stopped; the single entry names
        // CServiceBackgroundCheck.
        shadowOf((ActivityManager) context.getSystemService(ActivityManager.class))
                .setServices(running ? new ArrayList<>(Collections.singletonList(info)) : new ArrayList<>());
    }

    /** Runs the pending load tasks' background work on a worker thread, as Android does. */
    protected void runWorker() {
        // join waits for every queued background step to finish; results posted to the main thread
        // still wait for the looper.
        Thread worker = new Thread(executor::runAll);
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending load tasks finish and their results reach the main thread. */
    protected void runTasks() {
        runWorker();
        // Idling the main looper delivers onPostExecute and any runOnUiThread posts, such as the
        // one in showApps.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
