/*
 * A home-screen toggle for the background service. Each widget shows an on or off icon, and a tap
 * sends the matching stop or start broadcast, which CRecvServiceControl handles. The service's
 * update broadcast makes onReceive redraw every instance of this provider.
 */
package com.norritro.stayon.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norritro.stayon.R;
import com.norritro.stayon.background.CServiceBackgroundCheck;

public class CWidgetOnOff extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // On the custom update broadcast, looks up all widget ids for this provider and redraws
        // them; other actions go to the standard provider handling.
        if (intent.getAction().equalsIgnoreCase("com.norritro.stayon.widget_update_onoff")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName supportWidget = new ComponentName(context.getPackageName(), CWidgetOnOff.class.getName());
            int[] appWidgetIds = manager.getAppWidgetIds(supportWidget);
            onUpdate(context, manager, appWidgetIds);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_on_off);

            // A running service means the tap must stop it, so the icon shows on and the tap sends
            // the stop action; otherwise the reverse.
            if (CServiceBackgroundCheck.isServiceRunning(context)) {
                Intent actionIntent = new Intent("com.norritro.stayon.service_stop");
                // Both PendingIntents use request code 0 but differ by action, so they stay
                // separate, and FLAG_UPDATE_CURRENT only refreshes the extras of a matching one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                view.setImageViewResource(R.id.img_icon, R.drawable.ic_widget_on);
                view.setOnClickPendingIntent(R.id.img_icon, pendingIntent);
            } else {
                Intent actionIntent = new Intent("com.norritro.stayon.service_start");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                view.setImageViewResource(R.id.img_icon, R.drawable.ic_widget_off);
                view.setOnClickPendingIntent(R.id.img_icon, pendingIntent);
            }

            appWidgetManager.updateAppWidget(appWidgetId, view);
        }
    }
}
