/*
 * Process-wide singleton over the "pref_moe" SharedPreferences, the same file ConfigUtils reads
 * the install referrer from. It holds no fields of its own: every getter reads the preferences
 * afresh, and every setter writes with apply(), which updates memory at once and disk in the
 * background. A stored app version exists only after initialize or storeAppVersion has run once;
 * until then getStoredAppVersion gives 0.
 */
package com.moengage.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.moe.pushlibrary.models.GeoLocation;

/**
 * The library's device settings, kept in the "pref_moe" preferences: push token and registration,
 * opt-outs, advertising id and limit-ad-tracking as last sent, app version, last location.
 */
public class GaidManager {
    private static GaidManager instance;

    /**
     * Synchronized, so two threads racing on first use get the same instance.
     */
    public static synchronized GaidManager getInstance() {
        if (instance == null) {
            instance = new GaidManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pref_moe", Context.MODE_PRIVATE);
    }

    /** On the first run the installed version becomes the stored one, so it is not taken for an update. */
    public void initialize(Context context) {
        // E.g. a first run of versionCode 12 stores 12. Later runs leave the stored value alone,
        // so an update to 13 shows as stored 12 against installed 13.
        if (!prefs(context).contains("app_version")) {
            storeAppVersion(context, getAppVersion(context));
        }
    }

    /**
     * Returns the package name, not a value read from the preferences or the manifest.
     */
    public String getAppId(Context context) {
        return context.getPackageName();
    }

    public boolean isPushRegistered(Context context) {
        return prefs(context).getBoolean("gcm_registered", false);
    }

    public void setGcmRegistered(Context context, boolean registered) {
        prefs(context).edit().putBoolean("gcm_registered", registered).apply();
    }

    public String getPushToken(Context context) {
        // Gives an empty string rather than null when no token is stored; MoEPushWorker treats
        // that as nothing to send.
        return prefs(context).getString("push_token", "");
    }

    public void setPushToken(Context context, String token) {
        prefs(context).edit().putString("push_token", token).apply();
    }

    public boolean isPushOptedOut(Context context) {
        return prefs(context).getBoolean("push_opted_out", false);
    }

    public boolean isPushEnabled(Context context) {
        // Only the opt-out flag decides this; with the key unset, push counts as enabled.
        return !isPushOptedOut(context);
    }

    public void setUserRegistered(Context context, boolean registered) {
        prefs(context).edit().putBoolean("user_registered", registered).apply();
    }

    public boolean isGaidOptedOut(Context context) {
        return prefs(context).getBoolean("gaid_opted_out", false);
    }

    public String getStoredGaid(Context context) {
        // Empty string when no id has been stored.
        return prefs(context).getString("gaid", "");
    }

    public void storeGaid(Context context, String gaid) {
        prefs(context).edit().putString("gaid", gaid).apply();
    }

    public int getStoredLat(Context context) {
        // -1 means nothing is stored.
        return prefs(context).getInt("lat", -1);
    }

    public void storeLat(Context context, int lat) {
        prefs(context).edit().putInt("lat", lat).apply();
    }

    public int getAppVersion(Context context) {
        try {
            // 0 when the package can't be found, the same value getStoredAppVersion returns when
            // nothing is stored.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public int getStoredAppVersion(Context context) {
        return prefs(context).getInt("app_version", 0);
    }

    public void storeAppVersion(Context context, int version) {
        prefs(context).edit().putInt("app_version", version).apply();
    }

    /** Milliseconds between geofence fetches; 15 minutes unless set. */
    public long getLocationInterval(Context context) {
        // 900000 ms = 15 × 60 × 1000.
        return prefs(context).getLong("location_interval", 900000L);
    }

    public boolean isLocationTrackingDisabled(Context context) {
        return prefs(context).getBoolean("location_tracking_disabled", false);
    }

    public GeoLocation getSavedLocation(Context context) {
        SharedPreferences prefs = prefs(context);
        // Checks only the latitude key. saveLocation writes both keys in one edit, so the
        // longitude is there whenever the latitude is.
        if (!prefs.contains("location_lat")) {
            return null;
        }
        // Doubles are kept as their raw 64-bit patterns in long preferences, so the value read
        // back equals the one saved, bit for bit.
        return new GeoLocation(Double.longBitsToDouble(prefs.getLong("location_lat", 0)),
                Double.longBitsToDouble(prefs.getLong("location_lng", 0)));
    }

    public void saveLocation(Context context, GeoLocation location) {
        // A null location throws NullPointerException before anything is written.
        prefs(context).edit().putLong("location_lat", Double.doubleToLongBits(location.latitude))
                .putLong("location_lng", Double.doubleToLongBits(location.longitude)).apply();
    }

    public void onChatSync(Context context) {
        // Records the wall-clock time of the sync.
        prefs(context).edit().putLong("last_chat_sync", System.currentTimeMillis()).apply();
    }
}
