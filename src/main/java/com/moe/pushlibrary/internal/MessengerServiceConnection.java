/*
 * Relays Android service-binding callbacks into the shared PushController state. On connect it
 * wraps the binder in a Messenger, tries a device add, marks binding finished and flushes queued
 * messages. On disconnect it drops the Messenger and marks the controller unbound, so later sends
 * are queued and start a new bind.
 */
package com.moe.pushlibrary.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;

class MessengerServiceConnection implements ServiceConnection {
    final PushController controller;

    MessengerServiceConnection(PushController controller) {
        this.controller = controller;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
     * android.os.IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        controller.serviceMessenger = new Messenger(service);
        if (PushController.loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController:Service connected");
        }
        // This runs while serviceBound is still false and bindingInProgress is still true, so any
        // message it sends is queued rather than dispatched. The flush below then delivers that
        // message once serviceBound has been set.
        controller.checkAndAddDevice();
        controller.bindingInProgress = false;
        controller.serviceBound = true;
        controller.flushPendingTasks();
    }

    /*
     * (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        if (PushController.loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController:Service disconnected");
        }
        controller.serviceMessenger = null;
        controller.serviceBound = false;
    }

}
