/*
 * Dialog button handler that holds one package name and passes it to the owning list's
 * onPackageConfirmed when the button is pressed.
 */
package com.norritro.stayon;

import android.content.DialogInterface;

class PackageConfirmListener implements DialogInterface.OnClickListener {

    final CAppsList list;
    private final String packageName;

    PackageConfirmListener(CAppsList list, String packageName) {
        this.list = list;
        this.packageName = packageName;
    }

    public void onClick(DialogInterface dialog, int id) {
        list.onPackageConfirmed(this.packageName);
    }
}
