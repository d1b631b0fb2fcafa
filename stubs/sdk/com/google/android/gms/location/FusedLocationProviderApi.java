// Stand-in for Google Play Services' FusedLocationProviderApi: hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates come through the passive provider, which gets every fix any provider on the device
 * makes. A PendingIntent gets each fix in the extra KEY_LOCATION_CHANGED.
 */
public class FusedLocationProviderApi {
    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    // Keyed by the app's LocationListener or PendingIntent; a new request for one replaces the old.
    private final Map<Object, android.location.LocationListener> forwarders = new HashMap<>();

    /** The newest last known fix of all providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        register(client, request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent intent) {
        final Context context = client.getContext();
        register(client, request, intent, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    intent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    unregister(context, intent);
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        unregister(client.getContext(), listener);
    }

    private synchronized void register(GoogleApiClient client, LocationRequest request, Object key, android.location.LocationListener forwarder) {
        unregister(client.getContext(), key);
        forwarders.put(key, forwarder);
        // Passive updates start no provider, so fixes arrive only when something else requests
        // them or a test simulates one. The request's priority is ignored, whereas the fused
        // provider chooses its sources by that priority.
        manager(client).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
    }

    private synchronized void unregister(Context context, Object key) {
        android.location.LocationListener forwarder = forwarders.remove(key);
        if (forwarder != null) {
            manager(context).removeUpdates(forwarder);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return manager(client.getContext());
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
