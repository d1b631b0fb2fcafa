// Stand-in for Google Play Services' GeofencingRequest: the geofences handed to GeofencingApi.addGeofences.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    private final List<Geofence> geofences = new ArrayList<>();

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        public Builder addGeofences(List<Geofence> geofences) {
            request.geofences.addAll(geofences);
            return this;
        }

        /**
         * Builds with no fences too, where Play Services throws IllegalArgumentException.
         */
        public GeofencingRequest build() {
            return request;
        }
    }
}
