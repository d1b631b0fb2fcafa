// Stand-in for Google Play Services' Geofence: a circular region and the transitions the app wants
// to hear of; GeofencingApi watches it.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    String requestId;
    double latitude;
    double longitude;
    float radius;
    long expirationDuration = NEVER_EXPIRE;
    int transitionTypes;
    int loiteringDelay;
    int responsiveness;

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private final Geofence fence = new Geofence();

        public Builder setRequestId(String requestId) {
            fence.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            fence.latitude = latitude;
            fence.longitude = longitude;
            fence.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            fence.expirationDuration = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            fence.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int millis) {
            fence.loiteringDelay = millis;
            return this;
        }

        public Builder setNotificationResponsiveness(int millis) {
            fence.responsiveness = millis;
            return this;
        }

        /**
         * Checks nothing and hands back the object the setters keep changing; Play Services' build
         * throws IllegalArgumentException when a required value such as the request id is unset.
         */
        public Geofence build() {
            return fence;
        }
    }
}
