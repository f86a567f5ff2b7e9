/*
 * Dialog button handler that does nothing; the dialog closes through the button's default
 * dismissal.
 */
package com.norritro.stayon;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CAppsList list;

    CancelClickListener(CAppsList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
