/*
 * Static helpers over the "moe_store" preferences file, which holds geofence ids, smart triggers,
 * sync and per-campaign shown times, and registration state with its retry interval. InAppFetcher
 * also writes its geofence fetch time to this file, so clearUserData resets that too. The
 * eligibility checks combine a campaign's stored counters with the shown times kept here and the
 * payload's "screen" key. The remaining helpers build the interaction upload body, read the
 * advertising id by reflection and show simple dialogs.
 */
package com.moe.pushlibrary.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.reflection.ReflectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's per-user state in the "moe_store" preferences (geofence ids, smart triggers, sync
 * and shown times, registration state and back-off), the in-app eligibility rules, and the
 * helpers around them.
 */
public final class GeofenceStore {

    /**
     * Every accessor reopens the same private file, and writes use apply, so they return before
     * the change reaches disk.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("moe_store", Context.MODE_PRIVATE);
    }

    public static String getGeofenceIds(Context context) {
        return prefs(context).getString("geofence_ids", null);
    }

    public static void saveGeofenceIds(Context context, String ids) {
        prefs(context).edit().putString("geofence_ids", ids).apply();
    }

    public static String getSmartTriggers(Context context) {
        return prefs(context).getString("smart_triggers", null);
    }

    public static void saveSmartTriggerEvents(Context context, String events) {
        prefs(context).edit().putString("smart_triggers", events).apply();
    }

    /** The last in-app sync with the service; getLastFetchTime and getLastInAppSyncTime read the same time. */
    public static void saveLastInAppCheckTime(long time, Context context) {
        prefs(context).edit().putLong("last_inapp_sync", time).apply();
    }

    public static long getLastFetchTime(Context context) {
        // 0 when no sync has been recorded, which makes the one-minute check in
        // InAppFetcher.shouldFetchInApps pass straight away.
        return prefs(context).getLong("last_inapp_sync", 0);
    }

    public static long getLastInAppSyncTime(Context context) {
        return getLastFetchTime(context);
    }

    public static void saveCampaignShownTime(long time, Context context, String campaignId) {
        // Kept per campaign under "shown_" plus its id. A campaign never shown reads 0, so its
        // delay is always satisfied.
        prefs(context).edit().putLong("shown_" + campaignId, time).apply();
    }

    public static long getLastShownTime(Context context, String campaignId) {
        return prefs(context).getLong("shown_" + campaignId, 0);
    }

    /** State 1 is written once the device add succeeded, which is also when the install counts as tracked. */
    public static void saveRegistrationState(Context context, int state) {
        prefs(context).edit().putInt("registration_state", state).apply();
    }

    public static boolean isInstallTracked(Context context) {
        return prefs(context).getInt("registration_state", 0) == 1;
    }

    public static int getRegistrationRetryInterval(Context context) {
        // Defaults to 1 until a retry interval has been saved.
        return prefs(context).getInt("registration_retry", 1);
    }

    public static void setRegistrationRetryInterval(Context context, int seconds) {
        prefs(context).edit().putInt("registration_retry", seconds).apply();
    }

    public static boolean isRegistrationInProgress(Context context) {
        return prefs(context).getBoolean("registration_in_progress", false);
    }

    public static void setRegistrationInProgress(Context context, boolean inProgress) {
        prefs(context).edit().putBoolean("registration_in_progress", inProgress).apply();
    }

    public static void clearUserData(Context context) {
        // Removes every key in "moe_store". The unique id lives in a separate preferences file and
        // survives.
        prefs(context).edit().clear().apply();
    }

    /** A campaign whose payload names a "screen" (activity class) shows only there; an expired one nowhere. */
    public static boolean canShowInAppOnScreen(InAppMessage msg, Context context, String activityName) {
        return !msg.hasExpired() && isOnScreen(msg, activityName);
    }

    private static boolean isOnScreen(InAppMessage msg, String activityName) {
        // A missing payload or a missing or empty "screen" means any activity; otherwise the name
        // must match exactly.
        String screen = msg.payload == null ? "" : msg.payload.optString("screen");
        return screen.isEmpty() || screen.equals(activityName);
    }

    /**
     * Looser than isEligibleToShow: the show count, delay and expiry are not checked, only the
     * click and the screen.
     */
    public static boolean isEligibleForNudge(InAppMessage msg, String activityName) {
        return !msg.clicked && isOnScreen(msg, activityName);
    }

    /** Not clicked, shown fewer than maxTimes, delayInSecs since it was last shown, and on this screen. */
    public static boolean isEligibleToShow(InAppMessage msg, Context context, String activityName) {
        // The multiplication is done in long. For example, with maxTimes 3, showCount 2 and
        // delayInSecs 30, a campaign shown 20 s ago fails because 20,000 < 30,000; at 30 s it
        // passes.
        return !msg.clicked && msg.showCount < msg.maxTimes
                && System.currentTimeMillis() - getLastShownTime(context, msg.campaignId) >= msg.delayInSecs * 1000L
                && canShowInAppOnScreen(msg, context, activityName);
    }

    /** Play Services' advertising id, looked up by reflection; null without Play Services. */
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        Object info = ReflectionUtils.invokeStatic("com.google.android.gms.ads.identifier.AdvertisingIdClient",
                "getAdvertisingIdInfo", new Class<?>[]{Context.class}, new Object[]{context});
        // A null result covers both the class being absent and the call returning nothing.
        if (info == null) {
            return null;
        }
        Object limited = ReflectionUtils.invokeMethod(info, "isLimitAdTrackingEnabled", new Class<?>[0], new Object[0]);
        // Any answer other than Boolean.TRUE, null included, counts as tracking not limited (0).
        return new AdvertisingIdInfo((String) ReflectionUtils.invokeMethod(info, "getId", new Class<?>[0], new Object[0]),
                Boolean.TRUE.equals(limited) ? 1 : 0);
    }

    /** {"viewsCount": n, "viewsInfo": [event, ...]} for the report add call; null if an event is not JSON. */
    public static String buildInteractionPayload(ArrayList<Event> events) {
        try {
            JSONArray views = new JSONArray();
            for (Event event : events) {
                views.put(new JSONObject(event.details));
            }
            // For two events this gives {"viewsCount":2,"viewsInfo":[{...},{...}]}. One event
            // whose details are not JSON makes the whole batch null.
            return new JSONObject().put("viewsCount", events.size()).put("viewsInfo", views).toString();
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "GeofenceStore:buildInteractionPayload", e);
            return null;
        }
    }

    public static void showAlertDialog(String message, Activity activity) {
        // A single OK button with no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The coupon code is shown under the message and can be copied to the clipboard. */
    public static void showCouponDialog(String message, final String couponCode, final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(message + "\n\n" + couponCode)
                .setPositiveButton(android.R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("coupon", couponCode));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
