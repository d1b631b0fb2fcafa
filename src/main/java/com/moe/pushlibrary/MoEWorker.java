/*
 * Background service that performs the upload of stored interaction data when the sync alarm
 * fires.
 */
package com.moe.pushlibrary;

import android.app.IntentService;
import android.content.Intent;

import com.moe.pushlibrary.internal.PushController;

/**
 * Started by the data-sync alarm with "DEAL_WITH_SENDING_DATA": uploads the stored events.
 */
public class MoEWorker extends IntentService {
    public MoEWorker() {
        super("MoEWorker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the flag, and null intents, do nothing.
        if (intent != null && intent.getBooleanExtra("DEAL_WITH_SENDING_DATA", false)) {
            PushController.sendInteractionData(this);
        }
    }
}
