/*
 * A Binder handed to clients from onBind, holding the service it was made for.
 */
package com.norritro.stayon.background;

import android.os.Binder;

public class ServiceBinder extends Binder {
    final CServiceBackgroundCheck service;

    public ServiceBinder(CServiceBackgroundCheck service) {
        this.service = service;
    }
}
