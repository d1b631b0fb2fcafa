/*
 * Immutable coordinate pair compared with Double.compare, so NaN equals NaN and 0.0 differs from
 * -0.0. toString gives "lat,lng", e.g. "18.52,73.85".
 */
package com.moe.pushlibrary.models;

/**
 * A latitude/longitude pair; two are equal when both coordinates are.
 */
public class GeoLocation {
    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoLocation)) {
            return false;
        }
        GeoLocation other = (GeoLocation) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
