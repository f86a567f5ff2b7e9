/*
 * Tests for the background check service, the screen on/off receiver, the start and stop
 * broadcasts and both home-screen widgets. setUp resets the statics of ScreenLock,
 * CRecvScreenOnOff and CWidgetScreenOnOff through reflection, so state does not leak between
 * tests. Each test drives the code with fired alarms, sent broadcasts or widget taps, idles the
 * main looper, and then reads shadow state: held wake locks, notification count, scheduled alarms
 * and sent broadcasts. The "stayon.chk.proc" alarm is expected to be re-armed after every check.
 */
package com.norritro.stayon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;

import com.norritro.stayon.background.CRecvScreenOnOff;
import com.norritro.stayon.background.CServiceBackgroundCheck;
import com.norritro.stayon.widget.CWidgetOnOff;
import com.norritro.stayon.widget.CWidgetScreenOnOff;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The check service, its receivers and the two widgets. */
public class BackgroundTest extends AppTestBase {
    private static final String A = "com.example.a";
    private static final String B = "com.example.b";

    private AlarmManager alarms;
    private NotificationManager notifications;

    /**
     * Sets a private static field, so the target object passed to set is null; for example
     * reset(ScreenLock.class, "stayOn", false).
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts as a new process would: the static state as the classes declare it.
        reset(ScreenLock.class, "wakeLock", null);
        reset(ScreenLock.class, "stayOn", false);
        reset(CRecvScreenOnOff.class, "screenOn", true);
        reset(CRecvScreenOnOff.class, "alarmSet", false);
        reset(CWidgetScreenOnOff.class, "wakeLock", null);
        reset(CWidgetScreenOnOff.class, "screenOn", false);
        alarms = context.getSystemService(AlarmManager.class);
        notifications = context.getSystemService(NotificationManager.class);
    }

    /**
     * Runs everything queued on the main looper, including delivered broadcasts and posted work.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches every broadcast sent during the test, so a match sent earlier in the same test also
     * counts.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asserts that exactly one alarm is pending and that its PendingIntent carries the given
     * action, then returns it so it can be fired.
     */
    private ScheduledAlarm onlyAlarm(String action) {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(action, shadowOf(scheduled.get(0).operation).getSavedIntent().getAction());
        return scheduled.get(0);
    }

    /** Android's process list: this app's service first, then the app in front. */
    private void foreground(String packageName) {
        // The second entry's process name is the package under test; the own process is marked
        // IMPORTANCE_SERVICE.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo();
        self.processName = context.getPackageName();
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = packageName;
        shadowOf(context.getSystemService(ActivityManager.class))
                .setProcesses(new ArrayList<>(Arrays.asList(self, process)));
    }

    /** Fires the armed check alarm; the check must arm the next one. */
    private void check() {
        // Firing consumes the alarm, so the final onlyAlarm proves that the check scheduled a
        // fresh one.
        shadowOf(alarms).fireAlarm(onlyAlarm("stayon.chk.proc"));
        idle();
        onlyAlarm("stayon.chk.proc");
    }

    @Test
    public void serviceRegistersScreenReceiverArmsCheckAndRedrawsWidget() {
        // startCommand passes flags 0 and start id 1.
        ServiceController<CServiceBackgroundCheck> service =
                Robolectric.buildService(CServiceBackgroundCheck.class).create().startCommand(0, 1);
        boolean registered = false;
        // Scans the registered receivers for a CRecvScreenOnOff whose filter includes SCREEN_OFF.
        for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof CRecvScreenOnOff
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(registered);
        onlyAlarm("stayon.chk.proc");
        // Starting the service also asks the on/off widget to redraw.
        assertTrue(broadcast("com.norritro.stayon.widget_update_onoff"));

        // Destroying the service must cancel the pending check alarm.
        service.destroy();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void checkHoldsLockOnlyWhileTickedAppIsInFrontOnUnlockedScreen() {
        // A is stored as ticked and B as unticked; the service is listed as running before the
        // first check.
        store(A, 1);
        store(B, 0);
        setServiceRunning(true);
        // scheduleCheck arms the first alarm directly, without starting the service.
        CRecvScreenOnOff.scheduleCheck(context);

        foreground(A);
        check();
        // The later assertions reuse this one object, including seeing it held again, so the check
        // must reuse a single lock rather than create a new one each time.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // One notification is shown while the lock is held.
        assertEquals(1, shadowOf(notifications).size());

        // With B in front and its screenOn at 0, the lock is released and the notification
        // cleared.
        foreground(B);
        check();
        assertFalse(lock.isHeld());
        assertEquals(0, shadowOf(notifications).size());

        foreground(A);
        check();
        // Restricted input mode stands for a locked keyguard: the lock drops even though ticked A
        // is in front.
        shadowOf(context.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        check();
        assertFalse(lock.isHeld());

        shadowOf(context.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
        check();
        assertTrue(lock.isHeld());
        // A non-interactive screen also drops the lock, as the assertion below shows.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        check();
        assertFalse(lock.isHeld());
    }

    @Test
    public void screenBroadcastsFollowSettingEndWidgetModeAndCheckOnUnlock() {
        // The receiver is called directly rather than through a registered broadcast.
        CRecvScreenOnOff receiver = new CRecvScreenOnOff();
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        // With the setting at its default of on, SCREEN_ON starts the check service.
        assertEquals("StayOn.BackgroundCheck", shadowOf(context).getNextStartedService().getAction());
        PrefUtil.setCheckBackground(context, false);
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        // With the setting off, nothing is started.
        assertNull(shadowOf(context).getNextStartedService());

        // Puts the screen widget into its on mode first, so that SCREEN_OFF has something to end.
        new CWidgetScreenOnOff().onReceive(context, new Intent("com.norritro.stayon.widget_screen_on"));
        receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
        // The receiver forwards the screen-off event as a widget broadcast, and idle delivers it
        // to the widget.
        assertTrue(broadcast("com.norritro.stayon.widget_screen_off"));
        idle();
        assertFalse(CWidgetScreenOnOff.isScreenOn());

        store(A, 1);
        foreground(A);
        PrefUtil.setCheckBackground(context, true);
        // USER_PRESENT runs a check at once, so the lock is held without any alarm being fired.
        receiver.onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void controlBroadcastsStartAndStopService() {
        // A boot with the setting off starts nothing.
        PrefUtil.setCheckBackground(context, false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(context).getNextStartedService());

        // service_start switches the setting on, starts the service and shows a toast.
        context.sendBroadcast(new Intent("com.norritro.stayon.service_start"));
        idle();
        assertEquals("StayOn.BackgroundCheck", shadowOf(context).getNextStartedService().getAction());
        assertTrue(PrefUtil.isCheckBackground(context));
        assertEquals(context.getString(R.string.toast_service_start), ShadowToast.getTextOfLatestToast());

        // Now that the setting is on, the same boot broadcast starts the service.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("StayOn.BackgroundCheck", shadowOf(context).getNextStartedService().getAction());

        // Drains the stops recorded earlier, so the next stop read comes from service_stop.
        while (shadowOf(context).getNextStoppedService() != null) {
        }
        context.sendBroadcast(new Intent("com.norritro.stayon.service_stop"));
        idle();
        assertEquals("StayOn.BackgroundCheck", shadowOf(context).getNextStoppedService().getAction());
        assertFalse(PrefUtil.isCheckBackground(context));
        assertEquals(context.getString(R.string.toast_service_stop), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the resource id that the widget icon's drawable was created from.
     */
    private int icon(ShadowAppWidgetManager widgets, int id) {
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.img_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the icon in the rendered widget view; the idle delivers whatever the click sends.
     */
    private void tap(ShadowAppWidgetManager widgets, int id) {
        widgets.getViewFor(id).findViewById(R.id.img_icon).performClick();
        idle();
    }

    @Test
    public void onOffWidgetShowsServiceStateAndTapToggles() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // With no service listed as running, the icon shows off.
        int id = widgets.createWidget(CWidgetOnOff.class, R.layout.widget_on_off);
        assertEquals(R.drawable.ic_widget_off, icon(widgets, id));
        // A tap while the widget is off sends service_start.
        tap(widgets, id);
        assertTrue(broadcast("com.norritro.stayon.service_start"));

        setServiceRunning(true);
        // widget_update_onoff makes the widget read the service state again.
        context.sendBroadcast(new Intent("com.norritro.stayon.widget_update_onoff"));
        idle();
        assertEquals(R.drawable.ic_widget_on, icon(widgets, id));
        tap(widgets, id);
        assertTrue(broadcast("com.norritro.stayon.service_stop"));
    }

    @Test
    public void screenWidgetHoldsItsLockUntilTappedAgain() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(CWidgetScreenOnOff.class, R.layout.widget_screen_on_off);
        assertEquals(R.drawable.ic_screen_off, icon(widgets, id));

        // The first tap takes the widget's own lock, shows a notification, switches the icon and
        // arms a "com.norritro.stayon.alarm_event" alarm, which re-arms itself after firing.
        tap(widgets, id);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(R.drawable.ic_screen_on, icon(widgets, id));
        shadowOf(alarms).fireAlarm(onlyAlarm("com.norritro.stayon.alarm_event"));
        idle();
        onlyAlarm("com.norritro.stayon.alarm_event");

        // The second tap undoes all of it: no alarm, no lock, no notification and the icon back to
        // off.
        tap(widgets, id);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(lock.isHeld());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(R.drawable.ic_screen_off, icon(widgets, id));
    }

    @Test
    public void removingScreenWidgetWhileOnReleasesItsLockAndEndsItsAlarm() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        tap(widgets, widgets.createWidget(CWidgetScreenOnOff.class, R.layout.widget_screen_on_off));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // Android hands each broadcast to a new receiver instance.
        new CWidgetScreenOnOff().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling the widget must end the on mode even though a different instance turned it on,
        // because the state lives in statics.
        assertFalse(lock.isHeld());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(CWidgetScreenOnOff.isScreenOn());
    }
}
