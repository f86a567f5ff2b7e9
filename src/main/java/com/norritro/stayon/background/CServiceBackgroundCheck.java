/*
 * A background service whose life brackets the periodic check. onCreate registers a
 * CRecvScreenOnOff for screen, unlock and check-alarm broadcasts, and onStart arms the first check
 * alarm. onDestroy cancels the alarm, drops the notification, unregisters the receiver and asks
 * the on/off widget to redraw. The static helpers start, stop or restart it by its action within
 * this package, and isServiceRunning asks ActivityManager whether it is running.
 */
package com.norritro.stayon.background;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import com.norritro.stayon.PrefUtil;

public class CServiceBackgroundCheck extends Service {

    /**
     * Static, so it keeps its value between onStart calls; together with isAlarmSet it decides
     * whether onStart must arm a new check.
     */
    private static boolean started = false;
    private CRecvScreenOnOff screenReceiver = null;

    IBinder binder = new ServiceBinder(this);
    
    /**
     * Screen-on and screen-off broadcasts reach only receivers registered at runtime, so the
     * receiver is registered here. The null check keeps a second call from registering it twice.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new CRecvScreenOnOff();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("stayon.chk.proc");

            registerReceiver(screenReceiver, filter);
        }
    }

    public static void restartService(Context context) {
        // Asks any running instance to stop before requesting a fresh start, then saves the
        // preference as on.
        context.stopService(new Intent("StayOn.BackgroundCheck").setPackage(context.getPackageName()));
        context.startService(new Intent("StayOn.BackgroundCheck").setPackage(context.getPackageName()));

        PrefUtil.setCheckBackground(context, true);
    }

    private void unregisterScreenReceiver() {
        // The alarm is cancelled first so that no check broadcast is left pending for a receiver
        // that is about to be unregistered.
        CRecvScreenOnOff.cancelCheck(getApplicationContext());

        if (screenReceiver != null) {
            screenReceiver.releaseScreenKeeper();

            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    public static void stopAndDisable(Context context) {
        context.stopService(new Intent("StayOn.BackgroundCheck").setPackage(context.getPackageName()));
        PrefUtil.setCheckBackground(context, false);
    }

    private void notifyWidgetUpdate() {
        sendBroadcast(new Intent("com.norritro.stayon.widget_update_onoff"));
    }

    public static void startBackgroundCheck(Context context) {
        context.stopService(new Intent("StayOn.BackgroundCheck").setPackage(context.getPackageName()));
        context.startService(new Intent("StayOn.BackgroundCheck").setPackage(context.getPackageName()));
    }

    public static void stopBackgroundCheck(Context context) {
        context.stopService(new Intent("StayOn.BackgroundCheck").setPackage(context.getPackageName()));
    }

    public static boolean isServiceRunning(Context context) {
        boolean result = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the first entry with this class's name
        // ends the scan.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (CServiceBackgroundCheck.class.getName().equals(info.service.getClassName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public IBinder onBind(Intent i) {
		Log.d("StayOn.service", "onBind !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    	
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("StayOn.service", "onCreate");

        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("StayOn.service", "onDestroy");
        // Reset so that the next onStart arms a check.
        started = false;

        unregisterScreenReceiver();
        notifyWidgetUpdate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.d("StayOn.service", "onStart");

        // Arms a check on the first start, or when the alarm flag was cleared, so repeated starts
        // do not stack alarms.
        if(!started || !CRecvScreenOnOff.isAlarmSet()) {
            started = true;
            CRecvScreenOnOff.scheduleCheck(getApplicationContext());
        }

        // The widget redraws on every start and on destroy, so its icon follows the service state.
        notifyWidgetUpdate();
    }
}
