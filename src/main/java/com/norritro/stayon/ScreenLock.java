/*
 * Keeps the screen on with one full wake lock shared by every instance, and decides whether the
 * app in front has a saved stay-on flag. isCurrentAppActive finds the foreground package and
 * checks its database rows. acquireLock and releaseLock then hold or drop the wake lock while the
 * stayOn flag mirrors it. The flags are static but guarded by per-instance lock objects.
 */
package com.norritro.stayon;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.norritro.stayon.db.AppDao;
import com.norritro.stayon.db.AppRecord;

import java.util.List;

public class ScreenLock {

    private Context context = null;
    private static PowerManager.WakeLock wakeLock = null;
    private static boolean stayOn = false;
    private static boolean checkPending = false;
    private final Object stayOnLock = new Object();
    private final Object checkLock = new Object();

    @SuppressWarnings("deprecation")
    public ScreenLock(Context context) {
        this.context = context;

        // The wake lock is created once per process and reused by later instances. Its flags wake
        // the screen on acquire and keep it lit a little longer after release.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
            wakeLock = //
                    powerManager.newWakeLock(//
                            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                            "StayOn");
        }
    }

    private void setStayOn(boolean value) {
        synchronized (stayOnLock) {
            stayOn = value;
        }
    }

    @SuppressWarnings("deprecation")
    private String getForegroundProcess() {
        String foregroundProcess = "";
        // From Android 5.0 the first process at foreground importance is used; older versions take
        // the package of the top activity in the most recent task. Either way the result is empty
        // when nothing is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> pids = ((ActivityManager) (this.context
                    .getSystemService(Context.ACTIVITY_SERVICE)))
                    .getRunningAppProcesses();
            // The list is not in front-to-back order, so the process in front is looked up.
            for (ActivityManager.RunningAppProcessInfo currentInfo : pids) {
                if (currentInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foregroundProcess = currentInfo.processName;
                    break;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) (this.context
                    .getSystemService(Context.ACTIVITY_SERVICE)))
                    .getRunningTasks(1);
            if (null != tasks && tasks.size() > 0) {
                foregroundProcess = tasks.get(0).topActivity.getPackageName();
            }
        }

        Log.i("CScreenLock", "current_app: " + foregroundProcess);
        return foregroundProcess;
    }

    public boolean isStayOn() {
        synchronized (stayOnLock) {
            return stayOn;
        }
    }

    public boolean isCheckPending() {
        synchronized (checkLock) {
            return checkPending;
        }
    }


    public boolean acquireLock() {
        boolean acquired = false;
        // A held lock only brings the flag back in line. Otherwise a leftover true flag is cleared
        // first, so the lock is then acquired and true is returned.
        if (wakeLock.isHeld()) {
            setStayOn(true);
            acquired = true;
        }
        else {
            if (isStayOn()) {
                setStayOn(false);
            }

            if (!isStayOn() && !wakeLock.isHeld()) {
                setStayOn(true);
                wakeLock.acquire();
                acquired = true;
            }
        }
        return acquired;
    }

    public boolean releaseLock() {
        boolean released = false;
        // Releases only when no check is pending and both the flag and the lock say it is held;
        // otherwise it returns false and changes nothing.
        if (!isCheckPending() && isStayOn() && wakeLock.isHeld()) {
            Log.i("CScreenLock", "stayOn release Lock - " + stayOn);
            
            wakeLock.release();
            setStayOn(false);
            
            released = true;
        }
        
        return released;
    }

    public boolean isCurrentAppActive() {
        boolean isActive = false;
        if (context != null) {
            String foregroundProcess = getForegroundProcess();
            Log.d("CScreenLock", "====================> [" + foregroundProcess + "]");
            // An empty name or a missing wake lock counts as inactive without a database read.
            if (null != foregroundProcess && 0 < foregroundProcess.length() && null != wakeLock) {
                AppDao dao = new AppDao(this.context.getApplicationContext(), true);
                AppRecord[] rows = dao.getAppsByPackage(foregroundProcess, true);
                dao.close();
                // Any matching row with a nonzero screenOn makes the app active; no rows means
                // inactive.
                for (int i = 0; i < rows.length; i++) {
                    if (rows[i].screenOn != 0) {
                        isActive = true;
                        break;
                    }
                }
            }
        }
        return isActive;
    }
}
