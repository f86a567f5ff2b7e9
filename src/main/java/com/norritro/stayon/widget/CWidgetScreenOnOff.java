/*
 * A home-screen toggle that keeps the display on. The screen-on action acquires a full wake lock,
 * shows a notification and arms a one-shot alarm; each alarm that arrives while screenOn is true
 * re-arms itself and acquires the lock again if it is not held. The screen-off action, which
 * CRecvScreenOnOff also sends when the display turns off, cancels the alarm and releases the lock,
 * and onDisabled does the same when the last widget goes. Both toggles redraw every widget
 * instance so that the icon and its tap action follow screenOn, which CRecvScreenOnOff reads.
 */
package com.norritro.stayon.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.norritro.stayon.NotificationHelper;
import com.norritro.stayon.PrefUtil;
import com.norritro.stayon.R;

public class CWidgetScreenOnOff extends AppWidgetProvider {

    /**
     * Static, so every receiver instance shares the mode; isScreenOn exposes it to the background
     * checker.
     */
    private static boolean screenOn = false;
    /**
     * Static so the lock outlives each receiver instance. screenKeeper is per instance, so
     * initKeeper must run before keepScreen or releaseScreen, which do nothing while it is null.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private NotificationHelper screenKeeper = null;

    private void initKeeper(Context context) {
        if(screenKeeper == null)
            screenKeeper = new NotificationHelper(context);
    }

    /**
     * Read by CRecvScreenOnOff, where true makes its foreground cases leave the service's screen
     * hold alone.
     */
    public static synchronized boolean isScreenOn() {
        return screenOn;
    }

    private void keepScreen() {
        // Acquires only when not held, so repeated alarms do not stack holds. There is no timeout;
        // the lock is held until releaseScreen.
        if(screenKeeper != null && wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            screenKeeper.showScreenNotification();

            Log.d("CWidgetScreenOnOff", "keepScreen()");
        }
    }

    /**
     * Made once and kept in the static field. FULL_WAKE_LOCK keeps the screen bright,
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and ON_AFTER_RELEASE
     * keeps it on briefly after release.
     */
    private void initWakeLock(Context context) {
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "StayOnScreen");
        }
    }

    /**
     * Only acts while the lock is held, so repeated screen-off broadcasts release the lock once
     * and cancel the notification once.
     */
    private void releaseScreen() {
        if(screenKeeper != null && wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            screenKeeper.cancelScreenNotification();

            Log.d("CWidgetScreenOnOff", "releaseScreen()");
        }
    }

    /**
     * One-shot rather than repeating: the alarm_event handler re-arms it, so the hold is renewed
     * after every delay until screen-off cancels it. With a delay of 30000 and elapsedRealtime at
     * 200000, the alarm fires at 230000.
     */
    private void scheduleAlarm(Context context) {
        int delayTime = PrefUtil.getCheckDelay(context);

        long triggerTime = SystemClock.elapsedRealtime() + delayTime;

        Intent inIntent = new Intent(context, CWidgetScreenOnOff.class);
        inIntent.setAction("com.norritro.stayon.alarm_event");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, inIntent, 0);

        AlarmManager rtc = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        rtc.set(AlarmManager.ELAPSED_REALTIME, triggerTime, sender);
    }

    private void cancelAlarm(Context context) {
        // Rebuilt with the same component, action and request code as scheduleAlarm, so the
        // PendingIntent matches the armed one.
        Intent inIntent = new Intent(context, CWidgetScreenOnOff.class);
        inIntent.setAction("com.norritro.stayon.alarm_event");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, inIntent, 0);

        AlarmManager rtc = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        rtc.cancel(pendingIntent);
    }

    @Override
    public void onDisabled(Context context) {
        // The last widget is gone, so its mode and alarm end too. This receiver instance is new, so
        // the keeper is made before the release.
        screenOn = false;

        initKeeper(context);
        cancelAlarm(context);
        releaseScreen();
        // Dropped so the next onEnabled builds a new lock.
        wakeLock = null;

        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        initKeeper(context);
        initWakeLock(context);

        super.onEnabled(context);
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equalsIgnoreCase("com.norritro.stayon.widget_screen_on")) {
            screenOn = true;

            // The keeper and the lock are made before keepScreen, which does nothing while either
            // is null. The alarm is armed before the lock is taken.
            initKeeper(context);
            initWakeLock(context);
            scheduleAlarm(context);
            keepScreen();

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName supportWidget = new ComponentName(context.getPackageName(), CWidgetScreenOnOff.class.getName());
            int[] appWidgetIds = manager.getAppWidgetIds(supportWidget);
            onUpdate(context, manager, appWidgetIds);
        } else if (action.equalsIgnoreCase("com.norritro.stayon.widget_screen_off")) {
            screenOn = false;

            initKeeper(context);
            // The lock is made here too, but releaseScreen only acts on a lock that is held.
            initWakeLock(context);
            cancelAlarm(context);
            releaseScreen();

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName supportWidget = new ComponentName(context.getPackageName(), CWidgetScreenOnOff.class.getName());
            int[] appWidgetIds = manager.getAppWidgetIds(supportWidget);
            onUpdate(context, manager, appWidgetIds);
        } else {
            // An alarm that arrives after screen-off has cleared screenOn is neither acted on nor
            // re-armed, which ends the loop. This path does not call initWakeLock, so keepScreen
            // does nothing while wakeLock is null.
            if (action.equalsIgnoreCase("com.norritro.stayon.alarm_event") && screenOn) {
                initKeeper(context);
                scheduleAlarm(context);
                keepScreen();
            }

            // Standard widget actions and the alarm both go on to the base handler.
            super.onReceive(context, intent);
        }
    }

    @Override
    public synchronized void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_screen_on_off);

            // In screen-on mode the tap must turn the mode off, so the icon shows on and the tap
            // sends the screen-off action; otherwise the reverse.
            if (screenOn) {
                Intent actionIntent = new Intent("com.norritro.stayon.widget_screen_off");
                // Both tap intents share request code 0, but their actions differ, so each
                // PendingIntent stays distinct.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                view.setImageViewResource(R.id.img_icon, R.drawable.ic_screen_on);
                view.setOnClickPendingIntent(R.id.img_icon, pendingIntent);
            } else {
                Intent actionIntent = new Intent("com.norritro.stayon.widget_screen_on");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                view.setImageViewResource(R.id.img_icon, R.drawable.ic_screen_off);
                view.setOnClickPendingIntent(R.id.img_icon, pendingIntent);
            }

            appWidgetManager.updateAppWidget(appWidgetId, view);
        }
    }
}
