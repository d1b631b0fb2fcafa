/*
 * Static helpers through which the library reads its switches: log levels, optional Google Play
 * Services classes probed without a compile-time dependency, the app's manifest meta-data, the
 * stored install referrer, and the JSON form of a tracked event. None of them keeps state; each
 * call asks the system or the "pref_moe" preferences again.
 */
package com.moe.pushlibrary.reflection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's configuration: logging follows Log.isLoggable for PushConstants.TAG, the app's
 * settings come from its manifest meta-data, optional Play Services parts are looked up by reflection.
 */
public final class ConfigUtils {

    /**
     * True once the tag's level is set to DEBUG or lower, e.g. with setprop log.tag plus the tag.
     * VERBOSE also passes this check.
     */
    public static boolean isLoggingEnabled() {
        return Log.isLoggable(PushConstants.TAG, Log.DEBUG);
    }

    public static boolean isDebugLogEnabled() {
        return Log.isLoggable(PushConstants.TAG, Log.VERBOSE);
    }

    /**
     * Only checks that the location classes are on the classpath, not that Play Services is
     * installed on the device.
     */
    public static boolean isLocationApiAvailable() {
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        Object status = ReflectionUtils.invokeStatic("com.google.android.gms.common.GooglePlayServicesUtil",
                "isGooglePlayServicesAvailable", new Class<?>[]{Context.class}, new Object[]{context});
        // 0 is the success code. Any other result, including null or a non-Integer, gives false.
        return Integer.valueOf(0).equals(status);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Meta-data "MOE_SDK_DISABLED" set to true turns the library off. */
    public static boolean isSdkEnabled(Context context) {
        // Bundle.getBoolean returns false when the key is missing or not a boolean, so the library
        // stays on unless the value is true.
        return !getMetaData(context).getBoolean("MOE_SDK_DISABLED");
    }

    /** The app's manifest meta-data, empty when it has none. */
    public static Bundle getMetaData(Context context) {
        try {
            // Falls back to an empty Bundle both when the package lookup fails and when the app
            // declares no meta-data, so callers never get null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getInstallReferrer(Context context) {
        // Null when nothing is stored under that key. clearInstallReferrer removes the key, so a
        // later read returns null again.
        return context.getSharedPreferences("pref_moe", Context.MODE_PRIVATE).getString("INSTALL_REFERRER_MOE", null);
    }

    public static void clearInstallReferrer(Context context) {
        context.getSharedPreferences("pref_moe", Context.MODE_PRIVATE).edit().remove("INSTALL_REFERRER_MOE").apply();
    }

    /**
     * Does not consult isLoggingEnabled. A null intent, or one without extras, logs nothing.
     */
    public static void dumpIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(PushConstants.TAG, "Intent extra: " + key + " = " + extras.get(key));
            }
        }
    }

    /** {"event": name, "attributes": {...}, "time": epoch millis}. */
    public static String buildEventJson(String action, JSONObject attributes) {
        // E.g. ("Signup", null) gives {"event":"Signup","attributes":{},"time":<now>}. The time is
        // taken when the JSON is built. A null action adds no "event" key, so Event then gets an
        // empty name.
        JSONObject event = new JSONObject();
        try {
            event.put("event", action);
            event.put("attributes", attributes == null ? new JSONObject() : attributes);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            // On an exception the keys added so far are kept, and that partial object is returned.
            Log.e(PushConstants.TAG, "ConfigUtils:buildEventJson", e);
        }
        return event.toString();
    }
}
