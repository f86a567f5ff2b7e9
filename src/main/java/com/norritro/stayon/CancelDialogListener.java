/*
 * Dialog button listener that cancels its dialog whichever button was pressed, which also fires
 * any cancel listener set on that dialog.
 */
package com.norritro.stayon;

import android.content.DialogInterface;

/**
 * Generic cancel listener for dialogs.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    CancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
