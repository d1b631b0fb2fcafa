/*
 * Turns server HTTP replies into success flags or lists of models. Each entry point first requires
 * status 200, then parses the body as JSON and checks the success flag through
 * isResponseSuccessful, whose key depends on the ApiVersion, before reading any payload. JSON
 * errors are logged and produce false or null instead of being thrown; parseReportAddResponse
 * alone throws, and only for a non-200 status. Chat sync also notifies GaidManager, and in-app
 * parsing stores smart-trigger events through GeofenceStore. The debugLogging flag, read once from
 * ConfigUtils, decides whether several failures and traces are logged.
 */
package com.moe.pushlibrary.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.exceptions.RequestException;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.models.UnifiedInboxMessage;
import com.moe.pushlibrary.reflection.ConfigUtils;
import com.moengage.core.GaidManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the responses of the server APIs.
 */
final class ResponseParser {

    /**
     * Only exactly 200 counts, so other 2xx codes such as 201 or 204 are treated as failure.
     */
    private static boolean isHttpOk(int statusCode) {
        return HttpURLConnection.HTTP_OK == statusCode;
    }

    /**
     * V1 needs "result" equal to "OK" and any other version needs "status" equal to "success",
     * both case-sensitive. A missing key makes getString throw JSONException, which every caller
     * catches and treats as failure.
     */
    private static boolean isResponseSuccessful(JSONObject responseJson, ApiVersion apiVersion) throws JSONException {
        final boolean isSuccessful;

        if (apiVersion == ApiVersion.V1) {
            isSuccessful = "OK".equals(responseJson.getString("result"));
        } else {
            isSuccessful = "success".equals(responseJson.getString("status"));
        }

        return isSuccessful;
    }

    /**
     * True only when the status is 200, the body parses and the success flag matches; an
     * unparsable body or missing flag is logged and yields false.
     */
    static boolean parseRegistrationResponse(String body, int statusCode, ApiVersion apiVersion) {
        boolean success = false;

        if (isHttpOk(statusCode)) {
            try {
                JSONObject jsonResponse = new JSONObject(body);
                if (isResponseSuccessful(jsonResponse, apiVersion)) {
                    success = true;
                }
            } catch (JSONException e) {
                Log.e(PushConstants.TAG, "MoEParser: parseRegistrationResponse", e);
            }
        }
        return success;
    }

    /**
     * Same checks as parseRegistrationResponse, differing only in the log message.
     */
    static boolean parseGeoFenceHitResponse(String body, int statusCode, ApiVersion apiVersion) {
        boolean success = false;

        if (isHttpOk(statusCode)) {
            try {
                JSONObject jsonResponse = new JSONObject(body);
                if (isResponseSuccessful(jsonResponse, apiVersion)) {
                    success = true;
                }
            } catch (JSONException e) {
                Log.e(PushConstants.TAG, "MoEParser: parseGeoFenceHitResponse", e);
            }
        }
        return success;
    }

    /**
     * Returns null for a non-200 status, an unparsable body, a failing flag or a missing
     * "fencesInfo" array. Otherwise it returns a list that can hold fewer fences than the array,
     * because a bad entry is dropped by the inner catch.
     */
    static ArrayList<Geofence> parseFencesInfo(String body, int statusCode, ApiVersion apiVersion) {
        ArrayList<Geofence> fenceInfos = null;

        if (isHttpOk(statusCode)) {
            try {
                JSONObject jsonResponse = new JSONObject(body);
                if (isResponseSuccessful(jsonResponse, apiVersion)) {
                    JSONArray jsonArray = jsonResponse.getJSONArray("fencesInfo");
                    final int len = jsonArray.length();
                    // Sized to the array length, which is an upper bound because failed entries
                    // are skipped.
                    fenceInfos = new ArrayList<>(len);

                    JSONObject currentGeofenceJson;
                    for (int i = 0; i < len; i++) {
                        try {
                            currentGeofenceJson = jsonArray.getJSONObject(i);
                            int transitionType;

                            String transitionTypeStr = currentGeofenceJson.getString("transitionType");
                            // An empty transitionType abandons the whole parse and returns null,
                            // discarding fences already built in earlier iterations; a missing key
                            // instead throws and drops only this entry.
                            if (TextUtils.isEmpty(transitionTypeStr)) {
                                return null;
                            }

                            // Case-sensitive mapping: "exit" gives EXIT, "dwell" gives DWELL, and
                            // any other non-empty value, such as "enter" or "Exit", gives ENTER.
                            if (transitionTypeStr.equals("exit")) {
                                transitionType = Geofence.GEOFENCE_TRANSITION_EXIT;
                            } else if (transitionTypeStr.equals("dwell")) {
                                transitionType = Geofence.GEOFENCE_TRANSITION_DWELL;
                            } else {
                                transitionType = Geofence.GEOFENCE_TRANSITION_ENTER;
                            }

                            // A fence without an "expiry" key never expires.
                            Geofence.Builder builder = new Geofence.Builder()
                                    .setRequestId(currentGeofenceJson.getString("geoId"))
                                    .setCircularRegion(currentGeofenceJson.getDouble("lat"), currentGeofenceJson.getDouble("lng"), (float) currentGeofenceJson.getDouble("distance"))
                                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                    .setTransitionTypes(transitionType);

                            // Optional settings are applied after the defaults above so they
                            // override them; a value that is not an integer, such as "1.5", throws
                            // NumberFormatException and the inner catch drops this fence.
                            if (currentGeofenceJson.has("ldelay")) {
                                int loiteringDelayInMillis = Integer.parseInt(currentGeofenceJson.getString("ldelay"));
                                builder.setLoiteringDelay(loiteringDelayInMillis);
                            }

                            // Overrides the NEVER_EXPIRE default with a duration in milliseconds;
                            // it is parsed as a long because durations can exceed the int range.
                            if (currentGeofenceJson.has("expiry")) {
                                long expirationDuration = Long.parseLong(currentGeofenceJson.getString("expiry"));
                                builder.setExpirationDuration(expirationDuration);
                            }

                            if (currentGeofenceJson.has("responsiveness")) {
                                int responsivenessInMillis = Integer.parseInt(currentGeofenceJson.getString("responsiveness"));
                                builder.setNotificationResponsiveness(responsivenessInMillis);
                            }

                            // Any exception from build or from the parsing above lands in the
                            // catch below, so only this entry is lost and the loop continues.
                            Geofence geofence = builder.build();
                            fenceInfos.add(geofence);
                        } catch (Exception e) {
                            // Per-entry failures are logged only when debug logging is on, so
                            // dropped fences are otherwise silent.
                            if (ResponseParser.debugLogging) {
                                Log.e(PushConstants.TAG, "MoEParser: parseFencesInfo - INNER", e);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // This catch is reached only before the list is created, since the inner catch
                // handles every loop exception, so fenceInfos is still null here.
                if (ResponseParser.debugLogging) {
                    Log.e(PushConstants.TAG, "MoEParser: parseFencesInfo", e);
                }
            }
        }
        return fenceInfos;
    }

    /**
     * Static final and set at class initialization, so later changes to the config setting are not
     * seen by this class.
     */
    private static final boolean debugLogging = ConfigUtils.isDebugLogEnabled();

    /**
     * Unlike the other parsers, a non-200 status throws, so callers see a failed status as an
     * exception and a 200 with a failing flag or malformed body as false.
     */
    static boolean parseReportAddResponse(String body, int statusCode, ApiVersion apiVersion) throws RequestException {

        if (isHttpOk(statusCode)) {
            try {
                JSONObject jsonResponse = new JSONObject(body);
                if (isResponseSuccessful(jsonResponse, apiVersion)) {
                    if (debugLogging)
                        Log.d(PushConstants.TAG, "MoEParser:parseReportAddResponse:Valid response From server.. stored report");
                    return true;
                }
            } catch (JSONException e) {

                Log.e(PushConstants.TAG, "MoEParser:parseReportAddResponse:", e);
            }
            return false;
        } else {
            // The message carries the status code, e.g. a 500 reply gives "Getting : 500".
            throw new RequestException("Getting : " + statusCode);
        }
    }


    /**
     * Returns null for a non-200 status, a failing flag, or a missing or empty "ChatMessages"
     * array. A JSONException in any single message discards the whole batch, because the caught
     * exception skips the assignment to messagesList.
     */
    static ArrayList<UnifiedInboxMessage> parseChatSyncResponse(String body, int statusCode, Context context, ApiVersion apiVersion) {
        ArrayList<UnifiedInboxMessage> messagesList = null;

        if (isHttpOk(statusCode)) {
            try {
                JSONObject jsonResponse = new JSONObject(body);
                if (isResponseSuccessful(jsonResponse, apiVersion)) {
                    if (jsonResponse.has("ChatMessages")) {
                        JSONArray messages = jsonResponse.getJSONArray("ChatMessages");
                        if (messages != null) {
                            final int len = messages.length();
                            if (len != 0) {
                                // only handed out once every message has been parsed
                                ArrayList<UnifiedInboxMessage> parsedMessages = new ArrayList<>();
                                UnifiedInboxMessage tempMessageModel;
                                GaidManager manager = GaidManager.getInstance();
                                // Called before the loop, so it runs even when a later message
                                // fails to parse and null is returned.
                                manager.onChatSync(context);
                                for (int i = 0; i < len; i++) {
                                    tempMessageModel = new UnifiedInboxMessage();
                                    JSONObject currentMessage = messages.getJSONObject(i);
                                    if (ResponseParser.debugLogging) {
                                        Log.d(PushConstants.TAG, "MoEParser:parsing: " + currentMessage.toString());
                                    }
                                    tempMessageModel.msgId = currentMessage.getString("msg_id");
                                    tempMessageModel.messageType = currentMessage.getInt("message_type");
                                    // The server sends seconds as a string, e.g. "1500" becomes
                                    // 1500000 ms. A non-numeric value throws
                                    // NumberFormatException, which the JSONException handler below
                                    // does not catch, so it leaves the method.
                                    tempMessageModel.timestamp = Long.parseLong(currentMessage.getString("timestamp")) * 1000;

                                    // Types 2 and 3 keep only the first media entry's id and url;
                                    // every other type stores the whole message JSON in details.
                                    // For types 2 and 3 a missing media array throws and the batch
                                    // is discarded.
                                    switch (tempMessageModel.messageType) {
                                        // picture message
                                        case 2: {
                                            JSONArray pics = currentMessage.getJSONArray("pics");
                                            // An empty array leaves mediaId and mediaUrl unset,
                                            // and the message is still added.
                                            if (pics != null && pics.length() > 0) {
                                                JSONObject pic = pics.getJSONObject(0);
                                                tempMessageModel.mediaId = pic.getString("id");
                                                tempMessageModel.mediaUrl = pic.getString("url");
                                            }
                                            break;
                                        }
                                        // voice note message
                                        case 3: {
                                            JSONArray voicenotes = currentMessage.getJSONArray("voicenotes");
                                            if (voicenotes != null && voicenotes.length() > 0) {
                                                JSONObject voicenote = voicenotes.getJSONObject(0);
                                                tempMessageModel.mediaId = voicenote.getString("id");
                                                tempMessageModel.mediaUrl = voicenote.getString("url");
                                            }
                                            break;
                                        }
                                        default: {
                                            tempMessageModel.details = currentMessage.toString();
                                        }
                                    }
                                    // The linkify object is kept as serialized JSON text; without
                                    // the key the field keeps its initial value.
                                    if (currentMessage.has("linkify")) {
                                        JSONObject linkify = currentMessage.getJSONObject("linkify");
                                        if (linkify != null) {
                                            tempMessageModel.linkify = linkify.toString();
                                        }
                                    }

                                    // The millisecond timestamp feeds both the display time and
                                    // the expiry below, which adds 1000 * 60 * 60 * 24 * 90 =
                                    // 7776000000 ms.
                                    tempMessageModel.setTime(tempMessageModel.timestamp);
                                    // messages expire 90 days after their timestamp
                                    tempMessageModel.expiryTime = tempMessageModel.timestamp + (1000L * 60 * 60 * 24 * 90);
                                    // "author" is required; if it is missing, getString throws and
                                    // the whole batch is discarded.
                                    tempMessageModel.author = currentMessage.getString("author");
                                    parsedMessages.add(tempMessageModel);
                                }
                                messagesList = parsedMessages;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(PushConstants.TAG, "MoEParser: parseChatSyncResponse", e);
            }
        }
        return messagesList;
    }


    /**
     * Returns the parsed campaigns or null. Smart-trigger events are handled separately and saved
     * whenever "eventsInfo" is present, even if there are no campaigns. If parseEventsInfo fails
     * it returns null, and that null is what gets passed to saveSmartTriggerEvents.
     */
    static ArrayList<InAppMessage> parseInAppCampaignResponse(final String body, int statusCode, Context ctx, ApiVersion apiVersion) {
        ArrayList<InAppMessage> campaigns = null;
        if (isHttpOk(statusCode)) {
            try {
                JSONObject jsonResponse = new JSONObject(body);
                if (isResponseSuccessful(jsonResponse, apiVersion)) {

                    if (jsonResponse.has("campaignsInfo")) {
                        campaigns = parseCampaignInfo(jsonResponse);
                    }

                    if (jsonResponse.has("eventsInfo")) {
                        String smartTriggerEvents = parseEventsInfo(jsonResponse);
                        if (ResponseParser.debugLogging) {
                            Log.d(PushConstants.TAG, "MoEParser: parseInAppCampaignResponse: has smart triggers ]: " + smartTriggerEvents);
                        }

                        // Runs after the campaigns are parsed, and only on a 200 reply with a
                        // success flag.
                        GeofenceStore.saveSmartTriggerEvents(ctx, smartTriggerEvents);
                    }
                }
            } catch (JSONException e) {
                Log.e(PushConstants.TAG, "MoEParser: parseInAppCampaignResponse", e);
            }
        }
        return campaigns;
    }

    /**
     * Returns null when "campaignsInfo" is missing or empty. Entries without "cid" are skipped
     * with a debug log, and a malformed entry is logged and skipped alone, so the list can be
     * shorter than the array or even empty.
     */
    private static ArrayList<InAppMessage> parseCampaignInfo(JSONObject jsonResponse) {

        if (!jsonResponse.has("campaignsInfo"))
            return null;

        ArrayList<InAppMessage> campaigns = null;

        // Captured once so every campaign from one response gets the same lastUpdatedTime.
        long currentTimeInMillis = System.currentTimeMillis();
        try {
            JSONArray messages = jsonResponse.getJSONArray("campaignsInfo");

            final int len = messages.length();
            if (len == 0) {
                return null;
            }

            campaigns = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject currentMessage = messages.getJSONObject(i);
                    InAppMessage tempInAppMessageModel = new InAppMessage();
                    if (currentMessage.has("cid")) {
                        // Without "type", the field keeps the value the new model starts with, and
                        // that value decides the content-or-params branch below.
                        if (currentMessage.has("type")) {
                            tempInAppMessageModel.type = currentMessage.getInt("type");
                        }

                        // Type 3 reads a "content" string and every other type needs a "params"
                        // object; if the required key is missing, only this campaign is dropped.
                        if (tempInAppMessageModel.type == 3) {
                            tempInAppMessageModel.content = currentMessage.getString("content");
                        } else {
                            tempInAppMessageModel.payload = currentMessage.getJSONObject("params");
                        }
                        tempInAppMessageModel.campaignId = currentMessage.getString("cid");
                        // "msgttl", "msg_max_times" and "msg_delay_in_secs" are optional; any that
                        // are missing keep the model's initial values.
                        if (currentMessage.has("msgttl")) {
                            tempInAppMessageModel.ttl = currentMessage.getLong("msgttl");
                        }

                        if (currentMessage.has("msg_max_times")) {
                            tempInAppMessageModel.maxTimes = currentMessage.getInt("msg_max_times");
                        }

                        if (currentMessage.has("msg_delay_in_secs")) {
                            tempInAppMessageModel.delayInSecs = currentMessage.getInt("msg_delay_in_secs");
                        }
                        tempInAppMessageModel.lastUpdatedTime = currentTimeInMillis;

                        campaigns.add(tempInAppMessageModel);
                    } else {
                        if (ResponseParser.debugLogging) {
                            Log.d(PushConstants.TAG, "MoEParser: Campaign does not have CID");
                        }
                    }
                } catch (JSONException e) {
                    // opt returns the raw entry, or null, without throwing, so the log line cannot
                    // fail inside the catch.
                    Log.e(PushConstants.TAG, "MoEParser: parseCampaignInfo for : " + messages.opt(i), e);
                }
            }
        } catch (JSONException e) {
            // Reached only if reading the array fails, before the list is created, so campaigns is
            // still null here.
            Log.e(PushConstants.TAG, "MoEParser: parseCampaignInfo", e);
        }

        return campaigns;
    }

    /**
     * Joins the event names with ";" and no trailing separator, e.g. ["a","b","c"] gives "a;b;c"
     * and an empty array gives "". A non-string element makes the cast throw ClassCastException,
     * which the JSONException catch does not handle.
     */
    private static String parseEventsInfo(JSONObject jsonResponse) {
        String triggerEvents = null;

        JSONArray eventsInfo;
        StringBuilder eventsBuilder = new StringBuilder();
        try {
            eventsInfo = jsonResponse.getJSONArray("eventsInfo");
            for (int i = 0; i < eventsInfo.length(); i++) {
                eventsBuilder.append((String) eventsInfo.get(i));
                // Adds a separator after every element except the last.
                if (i != eventsInfo.length() - 1) {
                    eventsBuilder.append(";");
                }
            }
            triggerEvents = eventsBuilder.toString();
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "MoEParser: parseEventsInfo", e);
        }

        // Null only when the "eventsInfo" array cannot be read.
        return triggerEvents;
    }
}
