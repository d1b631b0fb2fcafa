// Stand-in for Google Play Services' GeofencingApi: follows the device's location through Android's
// LocationManager (passive provider, which gets every fix) and, when a fix enters, leaves or dwells
// in a fence, sends the fence's PendingIntent the transition (read back with GeofencingEvent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private static final class Watch {
        final Geofence fence;
        final PendingIntent intent;
        final long expiresAt;
        long enteredAt;
        boolean dwelt;

        Watch(Geofence fence, PendingIntent intent) {
            this.fence = fence;
            this.intent = intent;
            expiresAt = fence.expirationDuration < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + fence.expirationDuration;
        }
    }

    private final Map<String, Watch> watches = new LinkedHashMap<>();
    private Context context;
    private android.location.LocationListener listener;

    /**
     * Returns nothing, where Play Services' addGeofences returns a PendingResult of Status;
     * removeGeofences below differs the same way.
     */
    public synchronized void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        context = client.getContext();
        int responsiveness = Integer.MAX_VALUE;
        for (Geofence fence : request.getGeofences()) {
            watches.put(fence.requestId, new Watch(fence, intent));
            responsiveness = Math.min(responsiveness, fence.responsiveness);
        }
        if (listener == null && !watches.isEmpty()) {
            listener = this::onLocation;
            // With the passive provider alone, this sees a position only when another request on
            // the device produces a fix, whereas Play Services asks for locations itself to watch
            // its fences.
            manager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, responsiveness, 0, listener, Looper.getMainLooper());
        }
    }

    public synchronized void removeGeofences(GoogleApiClient client, List<String> requestIds) {
        watches.keySet().removeAll(requestIds);
        if (watches.isEmpty() && listener != null) {
            manager().removeUpdates(listener);
            listener = null;
        }
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private synchronized void onLocation(Location location) {
        long now = System.currentTimeMillis();
        for (Iterator<Watch> it = watches.values().iterator(); it.hasNext(); ) {
            Watch watch = it.next();
            Geofence fence = watch.fence;
            if (now > watch.expiresAt) {
                it.remove();
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(fence.latitude, fence.longitude, location.getLatitude(), location.getLongitude(), distance);
            boolean inside = distance[0] <= fence.radius;
            if (inside && watch.enteredAt == 0) {
                watch.enteredAt = now;
                send(watch, Geofence.GEOFENCE_TRANSITION_ENTER, location);
            } else if (!inside && watch.enteredAt != 0) {
                watch.enteredAt = 0;
                watch.dwelt = false;
                send(watch, Geofence.GEOFENCE_TRANSITION_EXIT, location);
            }
            if (inside && !watch.dwelt && now - watch.enteredAt >= fence.loiteringDelay) {
                watch.dwelt = true;
                send(watch, Geofence.GEOFENCE_TRANSITION_DWELL, location);
            }
        }
    }

    private void send(Watch watch, int transition, Location location) {
        if ((watch.fence.transitionTypes & transition) == 0) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(watch.fence.requestId);
        Intent fillIn = new Intent().putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            watch.intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // the app cancelled the intent: nobody is left to tell
        }
    }
}
