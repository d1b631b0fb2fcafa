/*
 * Immutable holder for the advertising-id result built by GeofenceStore.getAdvertisingIdInfo.
 */
package com.moe.pushlibrary.internal;

/**
 * The advertising id and limit-ad-tracking flag (1 on, 0 off) as Play Services reports them.
 */
public class AdvertisingIdInfo {
    private final String advertisingId;
    /**
     * Stored as an int rather than a boolean so it can go into request payloads as 1 or 0.
     */
    private final int limitAdTracking;

    AdvertisingIdInfo(String advertisingId, int limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public int getLimitAdTracking() {
        return limitAdTracking;
    }
}
