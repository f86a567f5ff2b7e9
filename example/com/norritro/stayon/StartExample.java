/*
 * Host-side walkthrough of the first screen: installs three sample packages through Robolectric's
 * package manager, then starts MainActivity from the app's own launch intent. It drains the queued
 * load task and prints the title, followed by each row's label, package and tick state.
 */
package com.norritro.stayon;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: does the host's part under Robolectric. Installs a few sample apps, launches
 * MainActivity as the launcher would, lets its load task finish and prints the screen's list.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() {
        install("Maps", "com.example.maps");
        install("Camera", "com.example.camera");
        install("Reader", "com.example.reader");

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Without this step, the load task stays queued on the paused executor and the adapter is
        // still empty when the rows are printed.
        runTasks();

        System.out.println(activity.getTitle());
        for (int i = 0; i < activity.getAdapter().getCount(); i++) {
            AppItem item = (AppItem) activity.getAdapter().getItem(i);
            System.out.println(item.getLabel() + "  " + item.getPackageName()
                    + (item.getActive() != 0 ? "  [ticked]" : "  [ ]"));
        }
    }
}
