/*
 * Static HTTP client for the push service. Each call builds a JSON body, and post adds the app id
 * and the device's unique id to it and sends it. The status and body are handed to ResponseParser,
 * which turns them into a boolean, campaigns or geofences. post never throws: on a network or JSON
 * failure it logs and returns whatever it had gathered. Campaigns fetched for an event are written
 * through EventManager and read back, so their shown count and click state apply. Geofence fetches
 * are throttled by a time kept in "moe_store".
 */
package com.moe.pushlibrary.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.exceptions.RequestException;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.models.InAppMessage;
import com.moengage.core.GaidManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's calls to the push service: JSON POSTs to http://push.service.example/v2/...,
 * each carrying the app id and the device's unique id.
 */
public final class InAppFetcher {
    static final String BASE_URL = "http://push.service.example/v2";

    private static final class Response {
        /**
         * -1 and an empty body stand for a request that never got a status. They are passed to the
         * parsers unchanged.
         */
        int code = -1;
        String body = "";
    }

    private static String uniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref_moe", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        // Generated once and kept in "pref_moe", so every request from this install carries the
        // same id until that file is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    private static Response post(Context context, String path, JSONObject body) {
        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            // The caller's object is changed in place, so these two keys are added to every
            // request body.
            body.put("app_id", GaidManager.getInstance().getAppId(context)).put("unique_id", uniqueId(context));
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            connection.setRequestMethod(HttpMethod.POST.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            response.code = connection.getResponseCode();
            // For status 400 and up, HttpURLConnection's input stream throws, so the error stream
            // is read instead; it can be null.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until end of stream (-1). The buffer is never empty, so 0 cannot occur.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                response.body = bytes.toString("UTF-8");
            }
        } catch (IOException | JSONException e) {
            Log.e(PushConstants.TAG, "InAppFetcher: " + path, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /** 2 for a tablet, 1 for a phone. */
    public static int getDeviceType(Context context) {
        // A smallest width of 600 dp gives 2; 599 dp gives 1.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /** Device add with the stored push token. */
    static boolean registerGcm(Context context) {
        return sendDeviceToken(context, GaidManager.getInstance().getPushToken(context), getDeviceType(context));
    }

    static boolean sendDeviceToken(Context context, String token, int deviceType) {
        try {
            Response r = post(context, "/device/add", new JSONObject().put("push_id", token).put("device_type", deviceType)
                    .put("os", "ANDROID").put("app_version", GaidManager.getInstance().getAppVersion(context)));
            // The parser's verdict on the service's answer is the registration result.
            return ResponseParser.parseRegistrationResponse(r.body, r.code, ApiVersion.V1);
        } catch (JSONException e) {
            return false;
        }
    }

    static boolean sendInteractionReport(Context context, String payload) throws RequestException {
        try {
            // The payload string from GeofenceStore.buildInteractionPayload is parsed back into
            // JSON so post can add its ids. Text that is not JSON returns false without sending.
            Response r = post(context, "/report/add", new JSONObject(payload));
            return ResponseParser.parseReportAddResponse(r.body, r.code, ApiVersion.V1);
        } catch (JSONException e) {
            return false;
        }
    }

    static ArrayList<InAppMessage> syncInApps(Context context) {
        Response r = post(context, "/inapp/sync", new JSONObject());
        // Returns the parser's result as it stands; EventManager.getInInAppMessages treats null as
        // a failed sync.
        return ResponseParser.parseInAppCampaignResponse(r.body, r.code, context, ApiVersion.V2);
    }

    private static InAppMessage first(ArrayList<InAppMessage> campaigns) {
        // Null for a null or empty list; otherwise the first campaign.
        return campaigns == null || campaigns.isEmpty() ? null : campaigns.get(0);
    }

    /**
     * The in-app the service holds for this smart-trigger event, stored as synced ones are; returned
     * from storage (with its shown count) only while it is eligible to show on this screen.
     */
    static InAppMessage fetchInAppForEvent(Context context, Event event, String activityName) {
        try {
            Response r = post(context, "/inapp/event", new JSONObject().put("event", new JSONObject(event.details)));
            ArrayList<InAppMessage> campaigns = ResponseParser.parseInAppCampaignResponse(r.body, r.code, context, ApiVersion.V2);
            InAppMessage fetched = first(campaigns);
            if (fetched == null) {
                return null;
            }
            // Every returned campaign is stored, not only the first, so later reads see all of
            // them.
            EventManager.getInstance(context).saveInAppMessages(context, campaigns);
            // Read back from storage because only stored rows carry the shown count and click.
            // Clicked campaigns are not read, so a clicked one ends in null.
            for (InAppMessage msg : EventManager.getInstance(context).getInAppMessages(context)) {
                if (msg.campaignId.equals(fetched.campaignId)) {
                    return GeofenceStore.isEligibleToShow(msg, context, activityName) ? msg : null;
                }
            }
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "InAppFetcher:fetchInAppForEvent", e);
        }
        return null;
    }

    static InAppMessage getFirstRunInApp(Context context) {
        Response r = post(context, "/inapp/firstrun", new JSONObject());
        return first(ResponseParser.parseInAppCampaignResponse(r.body, r.code, context, ApiVersion.V2));
    }

    /** A sync at most once a minute, and only with a network connection. */
    static boolean shouldFetchInApps(Context context, long lastFetchTime) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // For example, a last fetch at t blocks calls until t + 60,000 ms; with no active
        // connected network the answer is always false.
        return network != null && network.isConnected() && System.currentTimeMillis() - lastFetchTime >= 60000L;
    }

    /**
     * Once per interval, fetches the geofences around the last saved location and sets them
     * (LocationRequestor SET_GEOFENCE). Without a saved location it waits for the next call.
     */
    static void setGeoFetchInterval(Context context, long interval) {
        SharedPreferences prefs = context.getSharedPreferences("moe_store", Context.MODE_PRIVATE);
        GeoLocation location = GaidManager.getInstance().getSavedLocation(context);
        // The interval is in milliseconds. Never having fetched reads 0, so the first call with a
        // saved location goes ahead.
        if (location == null || System.currentTimeMillis() - prefs.getLong("last_geo_fetch", 0) < interval) {
            return;
        }
        try {
            Response r = post(context, "/geofence/fetch", new JSONObject().put("lat", location.latitude).put("lng", location.longitude));
            ArrayList<Geofence> fences = ResponseParser.parseFencesInfo(r.body, r.code, ApiVersion.V2);
            if (fences != null) {
                // The time is recorded only after the fences were parsed, so a failed fetch is
                // retried on the next call instead of waiting a whole interval.
                prefs.edit().putLong("last_geo_fetch", System.currentTimeMillis()).apply();
                new LocationRequestor(context, GeoTaskType.SET_GEOFENCE, fences).execute();
            }
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "InAppFetcher:setGeoFetchInterval", e);
        }
    }

    /** Reports that the device entered, left or dwelt in a geofence. */
    public static boolean sendGeofenceHit(Context context, String geoId, String transitionType, Location location) {
        try {
            JSONObject body = new JSONObject().put("geoId", geoId).put("transitionType", transitionType);
            // Coordinates are sent only when the event carried a triggering location.
            if (location != null) {
                body.put("lat", location.getLatitude()).put("lng", location.getLongitude());
            }
            Response r = post(context, "/geofence/hit", body);
            return ResponseParser.parseGeoFenceHitResponse(r.body, r.code, ApiVersion.V2);
        } catch (JSONException e) {
            return false;
        }
    }
}
