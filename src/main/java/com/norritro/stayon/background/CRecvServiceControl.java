/*
 * Maps system and widget broadcasts to service lifecycle calls. Boot starts or stops the
 * background service to match the saved preference, shutdown stops it, and screen-on starts it.
 * The widget's start and stop actions restart or stop it, also write the preference and show a
 * toast.
 */
package com.norritro.stayon.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.norritro.stayon.PrefUtil;
import com.norritro.stayon.R;

public class CRecvServiceControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CReceiverServiceControl", " ===> ACTION : " + intent.getAction());

        // Nothing is running after boot, so the preference alone decides.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if(PrefUtil.isCheckBackground(context)) {
                Log.d("CReceiverServiceControl", "BOOT_ACTION : StayOn service ON");
                CServiceBackgroundCheck.startBackgroundCheck(context);
            } else {
                Log.d("CReceiverServiceControl", "BOOT_ACTION : StayOn service OFF");
                CServiceBackgroundCheck.stopBackgroundCheck(context);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            Log.d("CReceiverServiceControl", "BOOT_ACTION : StayOn Shutdown");
            CServiceBackgroundCheck.stopBackgroundCheck(context);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.d("CReceiverServiceControl", "SCREEN : StayOn Screen ON");
            CServiceBackgroundCheck.startBackgroundCheck(context);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d("CReceiverServiceControl", "SCREEN : StayOn Screen OFF");

        } else if (intent.getAction().equals("com.norritro.stayon.service_start")) {
            Log.d("CReceiverServiceControl", "StayOn service ON");
            CServiceBackgroundCheck.restartService(context);
            Toast.makeText(context, context.getResources().getString(R.string.toast_service_start), Toast.LENGTH_SHORT).show();
        } else if (intent.getAction().equals("com.norritro.stayon.service_stop")) {
            Log.d("CReceiverServiceControl", "StayOn service OFF");
            CServiceBackgroundCheck.stopAndDisable(context);
            Toast.makeText(context, context.getResources().getString(R.string.toast_service_stop), Toast.LENGTH_SHORT).show();
        }
    }
}
