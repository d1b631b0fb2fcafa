/*
 * Forwards each Message to a MoEService held only through a weak reference, so the handler does
 * not keep the service alive; messages that arrive after the service is collected are dropped.
 */
package com.moe.pushlibrary.internal;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ServiceHandler extends Handler {

    private final WeakReference<MoEService> serviceRef;

    public ServiceHandler(MoEService moEService) {
        serviceRef = new WeakReference<>(moEService);
    }

    // Handle passed messages
    @Override
    public void handleMessage(Message msg) {
        MoEService moEService = serviceRef.get();
        if (moEService != null) {
            moEService.handleMessage(msg);
        }

    }
}
