/*
 * Receives local broadcasts on the controller's result action and acts on the controller's shared
 * fields. Result code 4 flushes the queued messages. Every other code must carry an InAppMessage
 * under show_inapp. Code 5 shows that message at once. Otherwise it is parked as pending while
 * suppressed, or shown only when an activity is visible and the code's screen rule allows it.
 */
package com.moe.pushlibrary.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.models.InAppMessage;

class ResultBroadcastReceiver extends BroadcastReceiver {
    final PushController controller;

    ResultBroadcastReceiver(PushController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing code reads as 0 and falls through to the in-app path.
        int resultCode = bundle.getInt("extra_result_code");
        if (PushController.loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController:Received result from service");
        }
        if (resultCode == 4) {
            if (PushController.loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController: Flushing queue FOR DEVICE ADD COMPLETION");
            }
            controller.flushPendingTasks();
            return;
        }
        if (bundle.containsKey("show_inapp")) {
            boolean canShowInApp;

            //Fetch the latest inapp message from result
            InAppMessage msg =
                    (InAppMessage) bundle.get("show_inapp");
            if (msg == null) {
                if (PushController.loggingEnabled) {
                    Log.d(PushConstants.TAG, "MoEController: No InApp Message found");
                }
                return;
            }
            if (PushController.loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController: onReceive: InAppMessage: "
                        + msg.toLogString());
            }

            // Code 5 is shown with the flag false, before the suppression and visibility checks
            // are reached.
            if (resultCode == 5) {
                controller.inAppListener.showInApp(msg, false);
                return;
            }
            if (controller.inAppSuppressed) {
                if (PushController.loggingEnabled) {
                    Log.d(PushConstants.TAG, "MoEController:In app is suppressed for this screen");
                }
                // While suppressed, the message replaces any earlier pending one. Codes 1 and 3
                // mark it to be shown without a screen check at the next onActivityStart; other
                // codes mark it to be checked first.
                controller.pendingInAppMessage = msg;
                controller.showPendingInApp =
                        resultCode != 1
                                && resultCode != 3;
                return;
            }

            // Codes 1 and 3 show without a screen check and with the flag false. Code 2 asks
            // canShowInAppOnScreen about the current activity name. Any other code shows with the
            // flag true. In every case, display also requires activityVisible.
            if (resultCode == 1
                    || resultCode == 3) {
                canShowInApp = true;
            } else if (resultCode == 2) {
                canShowInApp =
                        GeofenceStore.canShowInAppOnScreen(msg, context,
                                controller.currentActivityName);
            } else {
                canShowInApp = true;
            }
            if (PushController.loggingEnabled) {
                Log.d(PushConstants.TAG,
                        "MoEController: onReceiveResult:mActivityVisible: "
                                + controller.activityVisible
                                + " shouldShowInApp: " + canShowInApp);
            }
            if (controller.activityVisible && canShowInApp) {
                //Have to show in app here
                controller.inAppListener
                        .showInApp(msg,
                                resultCode != 1 && resultCode != 3);
            }
        } else {
            Log.wtf(PushConstants.TAG, "MoEController: Bundle should contain in app extras");
        }
    }

}
