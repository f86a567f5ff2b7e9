/*
 * Posts and cancels the app's status notifications: one for the running service and one for the
 * screen being kept on. Both use notification id 0, so showing one replaces the other. The state
 * field records which one is posted, so a repeated show call for the same kind does nothing.
 * Either cancel call removes whatever is under id 0 and resets the state.
 */
package com.norritro.stayon;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class NotificationHelper {
    private final int idDefault = 0;
    @SuppressWarnings("unused")
    private final int idAlt = 1;
    private Context context = null;
    private NotificationManager nm = null;
    /**
     * Which notification was last posted through this helper; it starts as none.
     */
    private NotificationType state = NotificationType.TYPE_NONE;

    public NotificationHelper(Context context) {
        this.context = context;
        nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showServiceNotification() {
        // Skipped while the service notification is already posted. After the screen notification
        // it still posts, replacing it under the same id.
        if (context != null && nm != null && state != NotificationType.TYPE_SCREEN_ON) {
            Resources res = context.getResources();
            String lockTitle = res.getString(R.string.app_name);
            String screenLockText = res.getString(R.string.noti_serv);
            NotificationCompat.Builder noti = //
                    new NotificationCompat.Builder(context) //
                            .setSmallIcon(R.drawable.ic_notification)//
                            .setContentTitle(lockTitle)//
                            .setContentText(screenLockText);

            Intent resultIntent = new Intent(context, MainActivity.class);

            // Tapping the notification opens the main screen with its parent stack, so back from
            // it follows the declared parent chain.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes both notifications share one pending
            // intent, updated in place.
            PendingIntent resultPendingIntent = //
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            noti.setContentIntent(resultPendingIntent);

            nm.notify(idDefault, noti.build());
            state = NotificationType.TYPE_SCREEN_ON;
        }
    }

    public void cancelServiceNotification() {
        if (context != null && nm != null) {
            nm.cancel(idDefault);
            state = NotificationType.TYPE_NONE;
        }
    }

    public void showScreenNotification() {
        // Skipped while the screen notification is already posted; a posted service notification
        // is replaced.
        if (context != null && nm != null && state != NotificationType.TYPE_SCREEN_ON_ALWAYS) {
            Resources res = context.getResources();

            String lockTitle = res.getString(R.string.app_name);
            String screenLockText = res.getString(R.string.noti_screen);
            NotificationCompat.Builder noti = //
                    new NotificationCompat.Builder(context) //
                            .setSmallIcon(R.drawable.ic_notification)//
                            .setContentTitle(lockTitle)//
                            .setContentText(screenLockText);

            Intent resultIntent = new Intent(context, MainActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = //
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            noti.setContentIntent(resultPendingIntent);

            nm.notify(idDefault, noti.build());

            state = NotificationType.TYPE_SCREEN_ON_ALWAYS;
        }
    }

    /**
     * Same effect as cancelServiceNotification: id 0 is cleared whichever notification it holds.
     */
    public void cancelScreenNotification() {
        if (context != null && nm != null) {
            nm.cancel(idDefault);
            state = NotificationType.TYPE_NONE;
        }
    }

}
