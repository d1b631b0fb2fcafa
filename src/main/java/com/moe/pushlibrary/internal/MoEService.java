/*
 * Runs a bound Android service that turns Messenger messages into background work: event tracking,
 * in-app message selection, install and GCM registration, location requests and click bookkeeping.
 * handleMessage picks a callback object by the message's what code and starts a CallbackAsyncTask
 * with it. The callback's runInBackground does the work and its onResult handles the returned
 * value, mostly by local broadcast on the "com.moe.pushlibrary.internal.result.receiver" action
 * with an extra_result_code. In-progress flags are set in handleMessage and cleared in the
 * matching onResult so that requests of one kind do not overlap. currentActivityName, set on
 * activity start and cleared by resetState, decides in-app eligibility.
 */
package com.moe.pushlibrary.internal;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.moe.images.ImageCacheParams;
import com.moe.images.ImageFetcher;
import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.providers.InboxProvider;
import com.moe.pushlibrary.reflection.ConfigUtils;
import com.moengage.core.GaidManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoEService extends Service {
    // Flag to determine if debug logs should be printed
    static boolean loggingEnabled = ConfigUtils.isLoggingEnabled();
    static int interactionSendState = 0;
    /**
     * Static, so every instance shares it; it gates the campaign-metadata refresh, GAID check and
     * install-referrer step on activity start, and resetState sets it back to true.
     */
    static boolean shouldCheckGaid = true;

    /**
     * Name from the latest activity-start message, read by the auto-trigger lookup and
     * parseAndReturnInAppToShow; while it is null, parseAndReturnInAppToShow picks no non-nudge
     * message.
     */
    private String currentActivityName = null;

    /**
     * Guards for the server sync (what 5), first-run (13), in-app check (11) and self-handled
     * query (16) requests; each is set before its task starts and cleared only in that task's
     * onResult, with resetState also clearing serverSyncInProgress.
     */
    boolean serverSyncInProgress = false;
    boolean installInProgress = false;
    boolean inAppCheckInProgress = false;
    boolean selfHandledQueryInProgress = false;
    /**
     * Its binder is what onBind returns, so clients reach this service only through Messages
     * passed to the ServiceHandler built with this instance.
     */
    final Messenger messenger = new Messenger(new ServiceHandler(this));

    /**
     * Records a tracked event; for an event whose name contains USER_ATTRIBUTE_UNIQUE_ID it then
     * sends interaction data in the same task, after the event has been handed to EventManager.
     */
    AsyncCallbacks<Event, Void> trackEventCallback = new AsyncCallbacks<Event, Void>() {
        @Override
        public Void runInBackground(Context context, Event data) {
            // Record the event
            EventManager.getInstance(context).trackEvent(data, context);
            // Calling runInBackground directly skips sendInteractionCallback.onResult, so a
            // successful send here does not cancel the scheduled data sync.
            if (data.eventName.contains("USER_ATTRIBUTE_UNIQUE_ID")) {
                sendInteractionCallback.runInBackground(context, null);
            }
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
            // nothing to do here
        }
    };

    /**
     * Looks up the in-app tied to the triggering event and current activity, then pre-caches its
     * images; a null from either step means nothing is broadcast.
     */
    AsyncCallbacks<Event, InAppMessage> autoTriggerCallback = new AsyncCallbacks<Event, InAppMessage>() {
        @Override
        public InAppMessage runInBackground(Context context, Event data) {
            // Find out if an auto triggered in app needs to be shown
            InAppMessage toShow = InAppFetcher.fetchInAppForEvent(context, data, currentActivityName);
            // cache the images of the in app before handing it over
            return preCacheInAppImages(toShow, context);
        }

        @Override
        public void onResult(Context context, InAppMessage result) {
            if (result != null) {
                // Marked seen before the broadcast, so the message carried in the intent has
                // isSeen set; inAppClickCallback skips markInAppClicked for messages that still
                // have that flag.
                result.isSeen = true;
                // Pass the message back to the application
                // for further UI operations
                Intent resultReceiver = new Intent("com.moe.pushlibrary.internal.result.receiver");
                // Result code 1 marks an auto-triggered message; the other callbacks use 2 (check
                // and sync), 3 (first run), 4 (registration flush) and 5 (self-handled).
                resultReceiver.putExtra("extra_result_code", 1);
                resultReceiver.putExtra("show_inapp", result);
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:callbackAutoTriggerEvent--> Sending in app to Controller for showing");
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultReceiver);
            }
        }
    };

    /**
     * Tracks the activity start when a name is given, then, only while shouldCheckGaid is true,
     * refreshes campaign metadata, checks GAID and limit-ad-tracking, and sends any stored install
     * referrer as a user attribute.
     */
    AsyncCallbacks<String, Void> activityStartCallback = new AsyncCallbacks<String, Void>() {
        @Override
        public Void runInBackground(Context context, String data) {
            // A null or empty name skips the start event but still runs the GAID branch below.
            if (!TextUtils.isEmpty(data))
                trackActivityStates("EVENT_ACTION_ACTIVITY_START", data, context);
            if (shouldCheckGaid) {
                EventManager.getInstance(context).refreshCampaignMetaData(context);
                checkGaidAndLat(context);
                String installReferrer = ConfigUtils.getInstallReferrer(context);
                if (!TextUtils.isEmpty(installReferrer)) {
                    setUserAttribute("INSTALL_REFERRER_MOE", installReferrer, context);
                    // Cleared after being tracked so the same referrer is not sent again by this
                    // path or by sendInteractionCallback.
                    ConfigUtils.clearInstallReferrer(context);
                }
            } else {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:callbackActivityStart--> No Need to check GAID");
            }
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
            // nothing to do here
        }
    };

    /**
     * Always tracks the stop; when PushConstants.activityCount reads zero it also sends
     * interaction data, cancels the scheduled sync and resets per-session state.
     */
    AsyncCallbacks<String, Void> activityStopCallback = new AsyncCallbacks<String, Void>() {
        @Override
        public Void runInBackground(Context context, String data) {
            trackActivityStates("EVENT_ACTION_ACTIVITY_STOP", data, context);
            if (PushConstants.activityCount == 0) {
                // Called directly, so onResult does not run; cancelDataSync on the next line runs
                // whether or not the send succeeded.
                sendInteractionCallback.runInBackground(context, null);
                PushController.cancelDataSync(context);
                // resetState sets shouldCheckGaid to true, so the next activity start runs the
                // GAID and referrer branch again.
                resetState();
            }
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
            // nothing to do here
        }
    };

    /**
     * Fetches in-app messages from EventManager, passing false where syncInAppCallback passes
     * true, and picks one with parseAndReturnInAppToShow.
     */
    AsyncCallbacks<Void, InAppMessage> getInAppCallback = new AsyncCallbacks<Void, InAppMessage>() {
        @Override
        public InAppMessage runInBackground(Context context, Void data) {
            ArrayList<InAppMessage> messages = EventManager.getInstance(context).getInAppMessages(context, false);
            return parseAndReturnInAppToShow(messages, context);
        }

        @Override
        public void onResult(Context context, InAppMessage result) {
            if (result != null) {
                Intent resultReceiver = new Intent("com.moe.pushlibrary.internal.result.receiver");
                resultReceiver.putExtra("extra_result_code", 2);
                resultReceiver.putExtra("show_inapp", result);
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:callbackCheckInApp--> Sending in app to Controller for showing");
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultReceiver);
            } else {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:callbackCheckInApp--> No Inapp message to be shown");
            }
            // Cleared on both branches so a later what-11 message can start a new check; this is
            // the only place the flag is reset.
            inAppCheckInProgress = false;
        }
    };

    /**
     * Fetches only when shouldFetchInApps allows it for the last fetch time; otherwise it returns
     * null without calling getInAppMessages.
     */
    AsyncCallbacks<Void, InAppMessage> syncInAppCallback = new AsyncCallbacks<Void, InAppMessage>() {
        @Override
        public InAppMessage runInBackground(Context context, Void data) {
            if (InAppFetcher.shouldFetchInApps(context, GeofenceStore.getLastFetchTime(context))) {
                // Saved before fetching, so the time is recorded even when the fetch returns
                // nothing.
                GeofenceStore.saveLastInAppCheckTime(System.currentTimeMillis(), context);
                ArrayList<InAppMessage> messages = EventManager.getInstance(context).getInAppMessages(context, true);
                if (messages != null && !messages.isEmpty())
                    return parseAndReturnInAppToShow(messages, context);
            }
            return null;
        }

        @Override
        public void onResult(Context context, InAppMessage result) {
            if (result != null) {
                Intent resultReceiver = new Intent("com.moe.pushlibrary.internal.result.receiver");
                resultReceiver.putExtra("extra_result_code", 2);
                resultReceiver.putExtra("show_inapp", result);
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:callbackGetInApps--> Sending in app to Controller for showing");
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultReceiver);
            } else {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService: callbackGetInApps-> Found no in app message to be shown");
            }
            // Cleared here or in resetState; until then every what-5 message is turned away with
            // an error log.
            serverSyncInProgress = false;
        }
    };

    /**
     * Sends any stored install referrer as a user attribute, then sends interaction data and
     * returns PushController's result.
     */
    AsyncCallbacks<Void, Boolean> sendInteractionCallback = new AsyncCallbacks<Void, Boolean>() {
        @Override
        public Boolean runInBackground(Context context, Void data) {
            String installReferrer = ConfigUtils.getInstallReferrer(context);
            if (!TextUtils.isEmpty(installReferrer)) {
                setUserAttribute("INSTALL_REFERRER_MOE", installReferrer, context);
                ConfigUtils.clearInstallReferrer(context);
            }
            return PushController.sendInteractionData(context);
        }

        @Override
        public void onResult(Context context, Boolean result) {
            // Only a TRUE result cancels the scheduled data sync; false or null leaves it
            // untouched.
            if (result != null) {
                // success in syncing data to server
                if (result == Boolean.TRUE) {
                    PushController.cancelDataSync(context);
                }
            }
        }
    };

    /**
     * Removes the notification whose id handleMessage parsed from the message string.
     */
    AsyncCallbacks<Long, Void> notificationClickCallback = new AsyncCallbacks<Long, Void>() {
        @Override
        public Void runInBackground(Context context, Long data) {
            EventManager.getInstance(context).removeNotification(data, context);
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
            // nothing to do here

        }
    };

    /**
     * Tracks IN_APP_CLICKED with the campaign id and, only when isSeen is false, marks the message
     * clicked by its messageId.
     */
    AsyncCallbacks<InAppMessage, Void> inAppClickCallback = new AsyncCallbacks<InAppMessage, Void>() {
        @Override
        public Void runInBackground(Context context, InAppMessage data) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("gcm_campaign_id", data.campaignId);
                // If building the payload throws, the click event is skipped but the
                // markInAppClicked step below still runs.
                trackEvent("IN_APP_CLICKED", payload, context);
            } catch (JSONException e) {
                Log.e(PushConstants.TAG, "MoEService:callBackInAppClicked", e);
            }
            if (!data.isSeen) {
                EventManager.getInstance(context).markInAppClicked(data.messageId, context);
            }
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
            // No callback here
        }
    };

    /**
     * Registers for GCM; on success it records the registered flag and saves registration state 1
     * before returning.
     */
    AsyncCallbacks<Void, Boolean> gcmRegistrationCallback = new AsyncCallbacks<Void, Boolean>() {
        @Override
        public Boolean runInBackground(Context context, Void data) {
            boolean success = InAppFetcher.registerGcm(context);
            if (success) {
                GaidManager.getInstance().setGcmRegistered(context, true);
                GeofenceStore.saveRegistrationState(context, 1);
            }
            return success;
        }

        // On a TRUE result broadcasts code 4 with no in-app extra; on false or null it sets GCM
        // registered to false.
        @Override
        public void onResult(Context context, Boolean result) {
            // ask the controller to flush its queue
            if (result != null && result == Boolean.TRUE) {
                Intent resultReceiver = new Intent("com.moe.pushlibrary.internal.result.receiver");
                resultReceiver.putExtra("extra_result_code", 4);
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:callbackGCMRegistration--> flush queue");
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultReceiver);
            } else
                GaidManager.getInstance().setGcmRegistered(context, false);
        }
    };

    /**
     * Stores the message's current showCount for its messageId; the returned success is only
     * logged, so a failed update is not retried.
     */
    AsyncCallbacks<InAppMessage, Void> inAppShownCallback = new AsyncCallbacks<InAppMessage, Void>() {
        @Override
        public Void runInBackground(Context context, InAppMessage data) {
            boolean success = EventManager.getInstance(context).updateInAppShownCount(data.messageId, data.showCount, context);
            if (loggingEnabled)
                Log.d(PushConstants.TAG, "MoEServices:callbackInAppShown:In App message was updated: " + success);
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
            // nothing to do here
        }
    };

    /**
     * Does not read its GeoLocation argument (the what-5 path passes null); it starts a
     * TRACK_LOCATION LocationRequestor and stores the geo fetch interval read from GaidManager.
     */
    AsyncCallbacks<GeoLocation, Void> geoLocationCallback = new AsyncCallbacks<GeoLocation, Void>() {
        @Override
        public Void runInBackground(Context context, GeoLocation data) {
            new LocationRequestor(getApplicationContext(), GeoTaskType.TRACK_LOCATION).execute();
            InAppFetcher.setGeoFetchInterval(context, GaidManager.getInstance().getLocationInterval(getApplicationContext()));
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
            // nothing to do here
        }
    };

    /**
     * Asks InAppFetcher for the first-run in-app message.
     */
    AsyncCallbacks<Void, InAppMessage> firstRunCallback = new AsyncCallbacks<Void, InAppMessage>() {
        @Override
        public InAppMessage runInBackground(Context context, Void data) {
            return InAppFetcher.getFirstRunInApp(context);
        }

        @Override
        public void onResult(Context context, InAppMessage result) {
            // Cleared before the null check so a later what-13 message can run again whether or
            // not a message was found.
            installInProgress = false;
            if (result != null) {
                // Set seen before the broadcast with code 3, as the auto-trigger path does.
                result.isSeen = true;
                Intent resultReceiver = new Intent("com.moe.pushlibrary.internal.result.receiver");
                resultReceiver.putExtra("extra_result_code", 3);
                resultReceiver.putExtra("show_inapp", result);
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:callbackFirstRun--> Sending in app to Controller for showing");
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultReceiver);
            } else {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService: callbackFirstRun --> Found no in app message to be shown");
            }
        }
    };

    /**
     * Parses the item's JSON, tracks an inbox-click event with its gcm_campaign_id, then marks the
     * item clicked both through EventManager and by setting msgclicked to 1 on the provider row
     * whose URI ends in the item's _id.
     */
    AsyncCallbacks<String, Void> inboxItemClickCallback = new AsyncCallbacks<String, Void>() {
        @Override
        public Void runInBackground(Context context, String data) {
            try {
                JSONObject payload = new JSONObject(data);
                JSONObject eventData = new JSONObject();
                // A missing gcm_campaign_id throws JSONException here, so no event is tracked and
                // no item is marked.
                eventData.put("gcm_campaign_id", payload.getString("gcm_campaign_id"));
                trackEvent("EVENT_ACTION_INBOX_LIST_ITEM_CLICK", eventData, context);
                // A missing _id throws after the click event has already been tracked, leaving the
                // item unmarked.
                String id = payload.getString("_id");
                // The _id string must parse as a decimal long; a non-numeric value throws
                // NumberFormatException, which is not a JSONException and so leaves this method.
                EventManager.getInstance(context).markInboxItemClicked(Long.parseLong(id), context);
                ContentValues valueToUpdate = new ContentValues();
                valueToUpdate.put("msgclicked", 1);
                // For example an _id of "42" updates the row at the provider's content URI with
                // "/42" appended.
                Uri inboxUri = InboxProvider.getContentUri(context).buildUpon().appendPath(id).build();
                context.getContentResolver().update(inboxUri, valueToUpdate, null, null);
            } catch (JSONException e) {
                Log.e(PushConstants.TAG, "MoEService: callbackInboxItemClicked --> Could not read from payload", e);
            }
            return null;
        }

        @Override
        public void onResult(Context context, Void result) {
        }
    };

    /**
     * Returns the first self-handled message, in list order, that has not expired, has been shown
     * fewer than maxTimes and was last shown at least delayInSecs ago.
     */
    AsyncCallbacks<Void, InAppMessage> selfHandledCallback = new AsyncCallbacks<Void, InAppMessage>() {
        @Override
        public InAppMessage runInBackground(Context context, Void data) {
            ArrayList<InAppMessage> messages = InAppManager.getInstance().getInAppMessages(context);
            if (messages != null && messages.size() != 0) {
                long currentDeviceTime = System.currentTimeMillis();
                for (InAppMessage message : messages) {
                    // eventTime acts as an expiry here: a message whose eventTime is earlier than
                    // the time read before the loop is skipped.
                    if (message.eventTime < currentDeviceTime) {
                        if (loggingEnabled)
                            Log.d(PushConstants.TAG, "MoEService: callbackGetSelfHandledInApps : Expired Self Handled InApp : id -> " + message.campaignId);
                        continue;
                    }
                    // For example maxTimes 3 with showCount 3 skips the message, while showCount 2
                    // lets it through to the delay check.
                    if (message.maxTimes <= message.showCount) {
                        if (loggingEnabled)
                            Log.d(PushConstants.TAG, "MoEService: callbackGetSelfHandledInApps : Exceeded max count for Self Handled InApp : id -> " + message.campaignId);
                        continue;
                    }
                    long lastShownTime = GeofenceStore.getLastShownTime(context, message.campaignId);
                    // Uses a fresh clock reading rather than currentDeviceTime, so the expiry and
                    // delay checks may see slightly different times.
                    long diff = System.currentTimeMillis() - lastShownTime;
                    // The gap is delayInSecs * 1000 milliseconds. For example, delayInSecs =
                    // 5 needs 5000 ms since the last show.
                    if (diff >= message.delayInSecs * 1000L) {
                        return message;
                    } else {
                        if (loggingEnabled)
                            Log.d(PushConstants.TAG, "MoEService: callbackGetSelfHandledInApps : Was shown recently Self Handled InApp : id -> " + message.campaignId);
                    }
                }
            } else {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService: callbackGetSelfHandledInApps : No Self Handled InApps found");
            }
            return null;
        }

        @Override
        public void onResult(Context context, InAppMessage result) {
            if (result != null) {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService: callbackGetSelfHandledInApps : Found Self Handled InApp : id -> " + result.campaignId);
                Intent responseIntent = new Intent("com.moe.pushlibrary.internal.result.receiver");
                responseIntent.putExtra("extra_result_code", 5);
                responseIntent.putExtra("show_inapp", result);
                LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);
            } else {
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService: callbackGetSelfHandledInApps: NO SELF HANDLED IN APP FOUND TO BE DELIVERED");
            }
            // Cleared on both branches; only after this can another what-16 message start a query.
            selfHandledQueryInProgress = false;
        }
    };

    /**
     * Every bind gets the same Messenger binder; the log shows the shared activity counter at bind
     * time.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (loggingEnabled)
            Log.d(PushConstants.TAG, "MoEService:bindService called with mCount=" + PushConstants.activityCount);
        return messenger.getBinder();
    }

    /**
     * Dispatches by message.what; each case casts message.obj to the type its callback expects, so
     * a sender must put that type there or the cast throws ClassCastException.
     */
    void handleMessage(Message message) {
        switch (message.what) {
            // The name is stored before the task starts, so in-app lookups queued after this
            // message see the new activity.
            case 7:
                currentActivityName = (String) message.obj;
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# performing task related to activity start mCount: " + PushConstants.activityCount + " mCurrentActivityName: " + currentActivityName);
                new CallbackAsyncTask<String, Void>(activityStartCallback, currentActivityName, getApplicationContext()).start();
                break;
            case 8:
                // The stopped name goes to the task but currentActivityName is left as is; only
                // the stop callback's resetState clears it.
                String stoppedActivity = (String) message.obj;
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# activity stopped, mCount: " + PushConstants.activityCount + " stoppedActivity: " + stoppedActivity);
                new CallbackAsyncTask<String, Void>(activityStopCallback, stoppedActivity, getApplicationContext()).start();
                break;
            case 4:
                InAppMessage msg = (InAppMessage) message.obj;
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# in app shown: " + msg.campaignId);
                new CallbackAsyncTask<InAppMessage, Void>(inAppShownCallback, msg, getApplicationContext()).start();
                break;
            case 9:
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# perfomring task related to notification clicked");
                // obj must be a String of decimal digits; anything else throws
                // NumberFormatException here, before any task starts.
                Long id = Long.parseLong((String) message.obj);
                new CallbackAsyncTask<Long, Void>(notificationClickCallback, id, getApplicationContext()).start();
                break;
            case 6:
                Event event = (Event) message.obj;
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# autro trigger event: " + event.eventName);
                new CallbackAsyncTask<Event, InAppMessage>(autoTriggerCallback, event, getApplicationContext()).start();
                break;
            case 10:
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# Sending interaction data because the controller asked me to");
                // Unlike the direct calls inside other callbacks, this path reaches onResult, so a
                // successful send cancels the scheduled data sync.
                new CallbackAsyncTask<Void, Boolean>(sendInteractionCallback, null, getApplicationContext()).start();
                break;
            case 12:
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# Get geo fences for the supplied geo location");
                GeoLocation location = (GeoLocation) message.obj;
                // obj may be null; geoLocationCallback does not read it.
                new CallbackAsyncTask<GeoLocation, Void>(geoLocationCallback, location, getApplicationContext()).start();
                break;
            case 3:
                Event toTrack = (Event) message.obj;
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# track event: " + toTrack.eventName);
                new CallbackAsyncTask<Event, Void>(trackEventCallback, toTrack, getApplicationContext()).start();
                break;
            case 11:
                // A request that arrives while a check is pending is dropped, not queued.
                if (!inAppCheckInProgress) {
                    inAppCheckInProgress = true;
                    if (loggingEnabled)
                        Log.d(PushConstants.TAG, "MoEService:TASK# Checking in app messages to show");
                    new CallbackAsyncTask<Void, InAppMessage>(getInAppCallback, null, getApplicationContext()).start();
                }
                break;
            case 5:
                if (serverSyncInProgress) {
                    // Logged at error level even when logging is disabled.
                    Log.e(PushConstants.TAG, "MoEService:TASK# Server sync is already in progress");
                    break;
                }
                serverSyncInProgress = true;
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# sync in app messages event & get geo fences wifh required");
                // The location task starts alongside the sync task, not after it, and does not
                // touch serverSyncInProgress.
                new CallbackAsyncTask<Void, InAppMessage>(syncInAppCallback, null, getApplicationContext()).start();
                // Location tracking runs only with ACCESS_FINE_LOCATION granted; the in-app sync
                // runs either way.
                if (ConfigUtils.hasPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION")) {
                    if (loggingEnabled)
                        Log.d(PushConstants.TAG, "MoEService:TASK# has fine location permission ");
                    new CallbackAsyncTask<GeoLocation, Void>(geoLocationCallback, null, getApplicationContext()).start();
                } else {
                    if (loggingEnabled)
                        Log.d(PushConstants.TAG, "MoEService: serversync -> no fine location permission");
                }
                break;
            case 13:
                // Only one first-run lookup runs at a time; firstRunCallback.onResult clears the
                // flag.
                if (!installInProgress) {
                    if (loggingEnabled)
                        Log.d(PushConstants.TAG, "MoEService:TASK# Install triggerred");
                    installInProgress = true;
                    new CallbackAsyncTask<>(firstRunCallback, null, getApplicationContext()).start();
                }
                break;
            case 14:
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# Inapp message clicked");
                InAppMessage clicked = (InAppMessage) message.obj;
                // obj is the clicked InAppMessage; its isSeen flag decides whether it is marked
                // clicked.
                new CallbackAsyncTask<>(inAppClickCallback, clicked, getApplicationContext()).start();
                break;
            case 2:
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# device ADD: " + message.what);
                // This message carries no payload; registration uses only the application context.
                new CallbackAsyncTask<>(gcmRegistrationCallback, null, getApplicationContext()).start();
                break;
            case 15:
                if (loggingEnabled)
                    Log.d(PushConstants.TAG, "MoEService:TASK# Ubox item clicked");
                String msgJson = (String) message.obj;
                // obj is the inbox item as a JSON string holding gcm_campaign_id and _id keys.
                new CallbackAsyncTask<>(inboxItemClickCallback, msgJson, getApplicationContext()).start();
                break;
            case 16:
                // Same drop-while-pending rule as the in-app check.
                if (!selfHandledQueryInProgress) {
                    selfHandledQueryInProgress = true;
                    if (loggingEnabled)
                        Log.d(PushConstants.TAG, "MoEService:TASK# Query Self-handled inapps");
                    new CallbackAsyncTask<>(selfHandledCallback, null, getApplicationContext()).start();
                }
                break;
            default:
                // Unknown codes are logged even when logging is disabled and otherwise ignored.
                Log.d(PushConstants.TAG, "Unknown messages");
                break;
        }
    }

    /**
     * This function will check a list of InApp messages to find if any qualify to be shown
     *
     * @param list    List of in app messages to be processed
     * @param context Context of the calling object
     * @return in app message that should be shown else null
     */
    private InAppMessage parseAndReturnInAppToShow(ArrayList<InAppMessage> list, Context context) {
        // Null and empty lists both return null before any broadcast goes out.
        if (list == null || list.size() == 0)
            return null;

        if (loggingEnabled)
            Log.d(PushConstants.TAG, "MoEService: Number of in app messages found : " + list.size());
        InAppMessage inAppToShow = null;
        // The loop walks the whole list, so nudge broadcasts go out for every nudge even after a
        // message to show has been found.
        for (InAppMessage data : list) {
            if (data != null) {
                // Nudges never become the returned message; each gets an add or a remove broadcast
                // on the nudge REGISTER_INAPP action, depending on its eligibility for the current
                // activity.
                if (data.isNudge()) {
                    // append to nudge list
                    if (GeofenceStore.isEligibleForNudge(data, currentActivityName)) {
                        Intent nudgeRegisterintent = new Intent("com.moengage.widget.nudge.REGISTER_INAPP");
                        nudgeRegisterintent.putExtra("payload_inapp", data);
                        nudgeRegisterintent.putExtra("NUDGE_ADD", true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(nudgeRegisterintent);
                        if (loggingEnabled)
                            Log.d(PushConstants.TAG, "MoEService: parseAndReturnInAppToShow found nudge sending broadcast for : " + data.campaignId);
                    } else {
                        // remove existing nudge
                        Intent nudgeRegisterintent = new Intent("com.moengage.widget.nudge.REGISTER_INAPP");
                        nudgeRegisterintent.putExtra("payload_inapp", data);
                        nudgeRegisterintent.putExtra("NUDGE_REMOVE", true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(nudgeRegisterintent);
                        if (loggingEnabled)
                            Log.d(PushConstants.TAG, "MoEService: parseAndReturnInAppToShow REMOVING nudge sending broadcast for : " + data.campaignId);
                    }
                    continue;
                }

                // Non-nudge messages need a known current activity; with currentActivityName null,
                // none qualifies.
                if (currentActivityName != null && GeofenceStore.isEligibleToShow(data, context, currentActivityName)) {
                    // Keeps the first eligible message whose images load; if preCacheInAppImages
                    // returns null, inAppToShow stays null and the next eligible message is tried.
                    // For example, with eligible A whose image fails and eligible B whose image
                    // loads, B is returned.
                    if (inAppToShow == null) {
                        if (loggingEnabled)
                            Log.d(PushConstants.TAG, "MoEService:parseAndReturnInAppToShow--> Found in app message to show");
                        inAppToShow = preCacheInAppImages(data, context);
                    }
                }
            }
        }
        return inAppToShow;
    }


    /**
     * Loads the image of each widget with a non-empty imageUrl into result.image and returns the
     * message, or null if an image cannot be fetched; null messages, type-3 messages and payloads
     * without a widgets array are returned unchanged.
     */
    private InAppMessage preCacheInAppImages(InAppMessage result, Context context) {
        if (result != null && result.type != 3) {
            JSONObject campaignPayload = result.payload;
            if (campaignPayload != null && campaignPayload.has("widgets")) {
                try {
                    JSONArray widgets = campaignPayload.getJSONArray("widgets");
                    if (widgets != null) {
                        final int length = widgets.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject obj = widgets.getJSONObject(i);
                            if (obj.has("imageUrl")) {
                                String imageUrl = obj.getString("imageUrl");
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    ImageCacheParams cacheParams = new ImageCacheParams(context, "moe_images");
                                    cacheParams.setMemCacheSizePercent(0.25f);
                                    ImageFetcher imageFetcher = new ImageFetcher(context, -1);
                                    imageFetcher.addImageCache(cacheParams);
                                    // Each widget overwrites result.image, so with several images
                                    // the last widget's bitmap is the one kept; a new fetcher and
                                    // cache setup is built per URL.
                                    result.image = imageFetcher.getBitmap(imageUrl);

                                    // If this image is missing, loadImage is started for its URL
                                    // and the whole message is dropped by returning null, even if
                                    // earlier widgets' images loaded.
                                    if (result.image == null) {
                                        // the image could not be loaded, so this in app is skipped
                                        imageFetcher.loadImage(imageUrl, null);
                                        if (loggingEnabled)
                                            Log.e(PushConstants.TAG, "MoEService:callbackCheckInApp: Failed to download image.. so skip");
                                        return null;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error the message is returned as it is, with whatever image was
                    // loaded before the error.
                    if (loggingEnabled)
                        Log.e(PushConstants.TAG, "MoEService:callbackCheckInApp: preCaching", e);
                }
            }
        }
        return result;
    }

    /**
     * Wraps one key/value pair as a user-attribute event; for example key MOE_ISLAT with value "1"
     * becomes the payload {"MOE_ISLAT":"1"} under EVENT_ACTION_USER_ATTRIBUTE. A JSON error is
     * logged and nothing is tracked.
     */
    private void setUserAttribute(String key, String value, Context context) {
        JSONObject attribute = new JSONObject();
        try {
            attribute.put(key, value);
            trackEvent("EVENT_ACTION_USER_ATTRIBUTE", attribute, context);
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "MoEService:setUserAttribute", e);
        }
    }

    /**
     * This will check if the user has opted out of GAID collection,
     * If not it will check if Google Play Services is available,
     * if available, it tracks the GAID and the limit ad tracking flag
     * when they differ from the stored values
     *
     * @param context application context
     */
    private void checkGaidAndLat(Context context) {
        // Cleared first so that the early returns for opt-out and missing Play Services leave it
        // false, stopping later activity starts from retrying until resetState sets it again.
        shouldCheckGaid = false;
        GaidManager gaidManager = GaidManager.getInstance();
        if (gaidManager.isGaidOptedOut(context)) {
            if (loggingEnabled)
                Log.e(PushConstants.TAG, "Opted out of GAID Collection");
            return;
        } else if (!ConfigUtils.isGooglePlayServicesAvailable(context)) {
            if (loggingEnabled)
                Log.e(PushConstants.TAG, "Google Play Services is NOT Available");
            return;
        } else {
            String storedGaid = gaidManager.getStoredGaid(context);
            int storedLat = gaidManager.getStoredLat(context);
            AdvertisingIdInfo idInfo = GeofenceStore.getAdvertisingIdInfo(context);
            if (idInfo != null) {
                // A GAID is tracked and stored only when it is non-empty and the stored value is
                // empty or different.
                if (!TextUtils.isEmpty(idInfo.getAdvertisingId())
                        && (storedGaid.equals("") || !idInfo.getAdvertisingId().equals(storedGaid))) {
                    setUserAttribute("MOE_GAID", idInfo.getAdvertisingId(), context);
                    gaidManager.storeGaid(context, idInfo.getAdvertisingId());
                } else {
                    shouldCheckGaid = true;
                }
                // Each branch that finds nothing new sets shouldCheckGaid back to true, so it
                // stays false only when both the GAID and the limit-ad-tracking value changed in
                // this call; for example a new GAID with unchanged LAT ends with the flag true.
                if (idInfo.getLimitAdTracking() != storedLat) {
                    // The LAT int is sent as its decimal string, so 1 becomes "1".
                    setUserAttribute("MOE_ISLAT", Integer.toString(idInfo.getLimitAdTracking()), context);
                    gaidManager.storeLat(context, idInfo.getLimitAdTracking());
                } else {
                    shouldCheckGaid = true;
                }

            } else {
                // advertising id info is not available
                shouldCheckGaid = true;
            }
        }
    }

    /**
     * Tracks the given start or stop action with the activity name under ACTIVITY_NAME; with
     * org.json a null name removes the key, leaving an empty payload.
     */
    final void trackActivityStates(String action, String activityName, Context context) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("ACTIVITY_NAME", activityName);
            trackEvent(action, payload, context);
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "MoEService:trackActivityStates", e);
        }
    }

    /**
     * Builds an Event and hands it straight to EventManager, bypassing trackEventCallback, so the
     * USER_ATTRIBUTE_UNIQUE_ID immediate send does not apply to events tracked here.
     */
    private void trackEvent(String action, JSONObject payload, Context context) {
        Event data = new Event(action, payload);
        EventManager.getInstance(context).trackEvent(data, context);
    }

    /**
     * Clears the current activity, re-enables the GAID check and releases the server sync guard;
     * the in-app check, first-run and self-handled flags are left as they are.
     */
    final void resetState() {
        currentActivityName = null;
        shouldCheckGaid = true;
        serverSyncInProgress = false;
    }

    /**
     * Only logs, then returns the default Service.onUnbind result, which does not ask for
     * onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (loggingEnabled)
            Log.d(PushConstants.TAG, "MoEService:Unbinding service");
        return super.onUnbind(intent);
    }

    /**
     * Only logs before delegating; tasks already started are not cancelled here.
     */
    @Override
    public void onDestroy() {
        if (loggingEnabled)
            Log.d(PushConstants.TAG, "MoEService: service destroyed");
        super.onDestroy();
    }
}
