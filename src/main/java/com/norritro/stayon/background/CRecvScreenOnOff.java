/*
 * Polls the screen, keyguard and foreground state on a one-shot alarm that keeps re-arming, and
 * turns a screen hold and its service notification on or off to match. scheduleCheck arms the
 * alarm under alarmLock, and the static alarmSet flag stops it from being armed twice; the
 * "stayon.chk.proc" broadcast clears that flag, runs handleScreenCheck while the cached screen
 * state is on, then re-arms the alarm or restarts the background service. Screen on, screen off
 * and unlock broadcasts update the static screenOn cache, which stateLock guards. Every instance
 * shares the static state, while the ScreenLock and NotificationHelper belong to one instance and
 * are made lazily.
 */
package com.norritro.stayon.background;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.norritro.stayon.NotificationHelper;
import com.norritro.stayon.PrefUtil;
import com.norritro.stayon.ScreenLock;
import com.norritro.stayon.widget.CWidgetScreenOnOff;

public class CRecvScreenOnOff extends BroadcastReceiver {

    /**
     * Guards screenOn; alarmLock guards alarmSet on its own, so a state read never waits on alarm
     * scheduling.
     */
    private static Object stateLock = new Object();
    private static Object alarmLock = new Object();
    /**
     * Starts true, so the alarm path treats the screen as on until a broadcast or refreshScreenOn
     * says otherwise.
     */
    private static boolean screenOn = true;
    /**
     * True from arming until the alarm fires or is cancelled; scheduleCheck does nothing while it
     * is set.
     */
    private static boolean alarmSet = false;
    private static CRecvScreenOnOff instance = null;

    /**
     * Made on the first check and kept for this instance's life, so releaseScreenKeeper only acts
     * on an instance that has run a check.
     */
    private ScreenLock screenState = null;
    private NotificationHelper screenKeeper = null;

    public static void scheduleCheck(Context context) {
        synchronized (alarmLock) {
            if (!alarmSet) {
                int delayTime = PrefUtil.getCheckDelay(context);

                Intent inIntent = new Intent(context, CRecvScreenOnOff.class);
                inIntent.setAction("stayon.chk.proc");

                // Reuse an existing pending intent if one is already registered
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, inIntent, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent == null) {
                    pendingIntent = PendingIntent.getBroadcast(context, 1, inIntent, 0);
                }

                // The delay is added to the boot-relative clock: a delay of 5000 with
                // elapsedRealtime at 100000 fires at 105000. ELAPSED_REALTIME does not wake a
                // sleeping device, so the alarm is delivered when the device next wakes.
                long triggerTime = SystemClock.elapsedRealtime() + delayTime;
                AlarmManager rtc = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                rtc.set(AlarmManager.ELAPSED_REALTIME, triggerTime, pendingIntent);

                alarmSet = true;
            }
        }
    }

    public static void cancelCheck(Context context) {
        synchronized (alarmLock) {
            Intent inIntent = new Intent(context, CRecvScreenOnOff.class);
            inIntent.setAction("stayon.chk.proc");
            // Same component, action and request code as scheduleCheck, so this matches the
            // registered PendingIntent and cancel removes it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, inIntent, 0);

            AlarmManager rtc = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            rtc.cancel(pendingIntent);

            // Cleared even if nothing was armed, so the next scheduleCheck arms anew.
            alarmSet = false;
        }
    }

    public static boolean isScreenOn() {
        synchronized (stateLock) {
            return screenOn;
        }
    }

    public static boolean isAlarmSet() {
        synchronized (alarmLock) {
            return alarmSet;
        }
    }

    private void setAlarmSet(boolean set) {
        synchronized (alarmLock) {
            alarmSet = set;
        }
    }

    /**
     * Reads the live screen state from PowerManager, stores it in the shared cache and returns it.
     */
    private boolean refreshScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        synchronized (stateLock) {
            screenOn = isScreenOn;
        }
        return isScreenOn;
    }

    private boolean isKeyguardLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Checked in order: a screen that is off or a keyguard that is showing releases the hold, and
     * cancels the notification only when releaseLock returns true. With the app in front and the
     * widget's screen-on mode off, it acquires and shows the notification when acquireLock returns
     * true. Otherwise, with widget mode off, it releases and cancels without checking the result.
     * While widget mode is on, the last two cases leave the hold alone.
     */
    private void handleScreenCheck(Context context) {
        Log.d("CReciverScreenOnOff", "#### procChkScreenOn [" + screenOn + "]");

        if(screenState == null)
            screenState = new ScreenLock(context);

        if(screenKeeper == null)
            screenKeeper = new NotificationHelper(context);

        // Refreshed before the branches so that a cache left stale by a missed broadcast does not
        // decide them.
        refreshScreenOn(context);

        if (!isScreenOn()) {
            Log.d("CReciverScreenOnOff", "#### procChkScreenOn [screen off]");
            if(screenState.releaseLock())
                screenKeeper.cancelServiceNotification();
        } else if (isKeyguardLocked(context)) {
            Log.d("CReciverScreenOnOff", "#### procChkScreenOn [lock screen]");
            if(screenState.releaseLock())
                screenKeeper.cancelServiceNotification();
        } else if (screenState.isCurrentAppActive()) {
            if (!CWidgetScreenOnOff.isScreenOn()) {
                if (screenState.acquireLock())
                    screenKeeper.showServiceNotification();
            }
        } else {
            if (!CWidgetScreenOnOff.isScreenOn()) {
                screenState.releaseLock();
                screenKeeper.cancelServiceNotification();
            }
        }
    }

    /**
     * Cancels the service notification if a check ever ran; this method does not call releaseLock.
     */
    public void releaseScreenKeeper() {
        if(screenKeeper != null)
            screenKeeper.cancelServiceNotification();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.d("CReciverScreenOnOff", "onReceive [SCREEN_ON]");

            synchronized (stateLock) {
                screenOn = true;
            }

            // On each screen-on the service is started or stopped to match the preference.
            if(PrefUtil.isCheckBackground(context)) {
                Log.d("CReciverScreenOnOff", "SCREEN_ON : StayOn service start");
                CServiceBackgroundCheck.startBackgroundCheck(context);
            } else {
                Log.d("CReciverScreenOnOff", "SCREEN_ON : StayOn service stop");
                CServiceBackgroundCheck.stopBackgroundCheck(context);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d("CReciverScreenOnOff", "onReceive [SCREEN_OFF]");
            synchronized (stateLock) {
                screenOn = false;
            }

            // Tells the screen widget to leave its screen-on mode, so its hold does not keep the
            // display on after the user has turned it off.
            if(CWidgetScreenOnOff.isScreenOn()) {
                context.sendBroadcast(new Intent("com.norritro.stayon.widget_screen_off"));
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.d("CReciverScreenOnOff", "onReceive [SCREEN_UNLOCK]");

            // An unlock ends the keyguard case, so a check runs at once instead of waiting for the
            // next alarm.
            if(PrefUtil.isCheckBackground(context)) {
                handleScreenCheck(context);
            }
        } else if (intent.getAction().equals("stayon.chk.proc")) {
            Log.d("CReciverScreenOnOff", "onReceive [DEF_ACTION_ALRAM_SERVICE]");

            // Cleared first because this alarm is spent; otherwise scheduleCheck below would see
            // the flag set and would not re-arm.
            setAlarmSet(false);

            if (screenOn) {
                handleScreenCheck(context);
            }

            // If the service died while the preference is on, restarting it schedules the next
            // check from its onStart; in every other case the alarm is re-armed here, which keeps
            // the loop going.
            if (!CServiceBackgroundCheck.isServiceRunning(context) && PrefUtil.isCheckBackground(context)) {
                Log.d("CReciverScreenOnOff", "SERVICE ERROR : StayOn service start");
                CServiceBackgroundCheck.startBackgroundCheck(context);
            } else {
                scheduleCheck(context);
            }
        }
    }
}
