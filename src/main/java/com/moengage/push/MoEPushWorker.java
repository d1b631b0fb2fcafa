/*
 * Runs on the IntentService's single worker thread, one intent at a time. PushManager.refreshToken
 * stores the token and starts this service, which reads it back through the PushProvider and posts
 * it. On success the device is marked registered before PushController finishes the registration;
 * on failure scheduling is handed back to PushController.
 */
package com.moengage.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.moe.pushlibrary.internal.GeofenceStore;
import com.moe.pushlibrary.internal.InAppFetcher;
import com.moe.pushlibrary.internal.PushController;
import com.moengage.core.GaidManager;

/**
 * On "MOE_REG_REQ": sends the stored push token to the push service (device add); on failure
 * PushController schedules a retry with back-off.
 */
public class MoEPushWorker extends IntentService {
    public MoEPushWorker() {
        super("MoEPushWorker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Other intents, and a null intent, are ignored.
        if (intent == null || !intent.getBooleanExtra("MOE_REG_REQ", false)) {
            return;
        }
        // This attempt is the one that was pending; scheduleDeviceRegistration skips while the flag is set.
        GeofenceStore.setRegistrationInProgress(this, false);
        String token = PushManager.getInstance(this).getPushProvider().getRegistrationId(this);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (PushController.sendDeviceToken(token, InAppFetcher.getDeviceType(this), this)) {
            GaidManager.getInstance().setGcmRegistered(this, true);
            PushController.onGcmRegistrationComplete(this);
        } else {
            // On failure the registered flag is left as it was.
            PushController.scheduleDeviceRegistration(this);
        }
    }
}
