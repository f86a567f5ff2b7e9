package com.norritro.stayon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: does the host's part under Robolectric. Installs a few sample apps, launches
 * MainActivity as the launcher would, lets its load task finish and prints the screen's list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    private static void install(String label, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void start() {
        install("Maps", "com.example.maps");
        install("Camera", "com.example.camera");
        install("Reader", "com.example.reader");
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getTitle());
        for (int i = 0; i < activity.getAdapter().getCount(); i++) {
            AppItem item = (AppItem) activity.getAdapter().getItem(i);
            System.out.println(item.getLabel() + "  " + item.getPackageName()
                    + (item.getActive() != 0 ? "  [ticked]" : "  [ ]"));
        }
    }
}
