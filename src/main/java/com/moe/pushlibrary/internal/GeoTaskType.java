/*
 * Names the two jobs a LocationRequestor can be created to do.
 */
package com.moe.pushlibrary.internal;

public enum GeoTaskType {
    TRACK_LOCATION, SET_GEOFENCE
}
