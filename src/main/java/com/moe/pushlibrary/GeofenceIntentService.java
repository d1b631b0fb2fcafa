/*
 * Turns each geofence transition from Play Services into one report per triggering fence, sent
 * through InAppFetcher.sendGeofenceHit. Every fence in the event is reported with the same
 * transition type and triggering location.
 */
package com.moe.pushlibrary;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.moe.pushlibrary.internal.InAppFetcher;

/**
 * Receives the geofence transitions LocationRequestor asked for and reports each fence hit to the
 * push service.
 */
public class GeofenceIntentService extends IntentService {
    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An event that is missing or carries an error is dropped without any report.
        if (event == null || event.hasError()) {
            return;
        }
        int transition = event.getGeofenceTransition();
        // Exit and dwell map to their own names; every other transition code, enter included, is
        // reported as "enter".
        String type = transition == Geofence.GEOFENCE_TRANSITION_EXIT ? "exit"
                : transition == Geofence.GEOFENCE_TRANSITION_DWELL ? "dwell" : "enter";
        for (Geofence fence : event.getTriggeringGeofences()) {
            InAppFetcher.sendGeofenceHit(this, fence.getRequestId(), type, event.getTriggeringLocation());
        }
    }
}
