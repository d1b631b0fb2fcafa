/*
 * Must run on the activity's intent before PushHandler.logNotificationClick. Only intents whose
 * extras carry gcm_campaign_id are marked. The mark is set in place on the intent, so a second
 * call on the same intent changes nothing further.
 */
package com.moengage.push;

import android.content.Intent;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;

/**
 * Marks an activity's intent that was started from one of the library's notifications with the
 * navigation source, which PushHandler.logNotificationClick reads (and then takes the campaign id
 * off, so a later start with the same intent is not taken for another click).
 */
public final class PushIntentHandler {
    public static void processIntent(Intent intent) {
        if (intent != null && MoEngageNotificationUtils.isFromMoEngagePlatform(intent.getExtras())) {
            intent.putExtra("moe_nav_source", "notification");
            Log.i(PushConstants.TAG, "PushIntentHandler: opened from notification " + intent.getStringExtra("gcm_campaign_id"));
        }
    }
}
