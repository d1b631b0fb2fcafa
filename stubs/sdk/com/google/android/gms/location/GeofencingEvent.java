// Stand-in for Google Play Services' GeofencingEvent: reads the transition GeofencingApi sent with the app's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String EXTRA_IDS = "com.google.android.gms.location.geofence.ids";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.geofence.transition";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.geofence.location";

    private final int transition;
    private final List<Geofence> fences = new ArrayList<>();
    private final Location location;

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        location = intent.getParcelableExtra(EXTRA_LOCATION);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                fences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    /** True for an intent that carries no geofence transition. */
    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /**
     * Gives an empty list when the intent has no ids, where Play Services gives null for an intent
     * that is not a transition alert.
     */
    public List<Geofence> getTriggeringGeofences() {
        return fences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
