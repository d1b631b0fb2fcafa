/*
 * Client-side front end that turns app lifecycle calls and tracking requests into
 * android.os.Message objects for a bound MoEService. It also hosts static helpers for interaction
 * upload, logout and alarm-based scheduling. Every outgoing message goes through sendMessage,
 * which either sends it through serviceMessenger or, while unbound or during logout, wraps it in a
 * MessageTask on a static queue shared by all instances. MessengerServiceConnection and
 * ResultBroadcastReceiver write into this object's package-visible fields and flush that queue
 * when the service connects or registration completes. onActivityStart registers the result
 * receiver, and onActivityStop unbinds the service and unregisters the receiver once the app is no
 * longer in the foreground.
 */
package com.moe.pushlibrary.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.ContextProvider;
import com.moe.pushlibrary.InAppListener;
import com.moe.pushlibrary.MoEWorker;
import com.moe.pushlibrary.PayloadBuilder;
import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.exceptions.RequestException;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.providers.DatapointProvider;
import com.moe.pushlibrary.providers.InAppProvider;
import com.moe.pushlibrary.providers.InboxProvider;
import com.moe.pushlibrary.providers.InteractionProvider;
import com.moe.pushlibrary.reflection.ConfigUtils;
import com.moengage.core.GaidManager;
import com.moengage.push.MoEPushWorker;
import com.moengage.push.PushIntentHandler;
import com.moengage.push.PushManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to interact with the MoEService.
 */
public final class PushController {

    /**
     * Read once at class load and used to gate debug logging here and in the connection and
     * receiver classes.
     */
    static final boolean loggingEnabled = ConfigUtils.isLoggingEnabled();
    /**
     * Static, so messages queued through any instance share one queue. It holds MessageTask
     * wrappers that re-enter sendMessage when run.
     */
    private static ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
    /**
     * While true, sendMessage queues every message without trying to bind; logout sets it back to
     * false.
     */
    public static boolean logoutInProgress = false;
    /**
     * Set by logout so that the next sendMessage call flushes the queue first.
     */
    public static boolean queueFlushPending = false;
    static String cachedAppId;
    /**
     * Decides in sendMessage whether a message is sent directly or queued. Set in
     * onServiceConnected and cleared on disconnect or unbind.
     */
    boolean serviceBound;
    boolean activityVisible = false;
    /**
     * Stops a second bindService call while one is pending. Set in bindMoEService and cleared only
     * in onServiceConnected.
     */
    boolean bindingInProgress = false;
    /**
     * Becomes true on the first fetchInAppMessages call and stays true. onActivityStart throttles
     * fetches only after that.
     */
    private boolean inAppFetchRequested = false;
    private boolean sdkEnabled = false;
    Messenger serviceMessenger = null;
    String currentActivityName = null;
    private ServiceConnection serviceConnection = new MessengerServiceConnection(this);
    /**
     * Holds an in-app message the receiver got while display was suppressed, kept for the next
     * onActivityStart. showPendingInApp tells that start whether to check the screen first.
     */
    InAppMessage pendingInAppMessage = null;
    boolean showPendingInApp = true;
    private BroadcastReceiver resultReceiver = new ResultBroadcastReceiver(this);
    IntentFilter resultFilter = new IntentFilter("com.moe.pushlibrary.internal.result.receiver");
    /**
     * Keeps the local receiver registered at most once; reset when onActivityStop unregisters it.
     */
    private boolean receiverRegistered = false;
    /**
     * Set through setInAppSuppressed and reset on each stop that is not a configuration change, so
     * suppression lasts until the current screen stops.
     */
    boolean inAppSuppressed = false;
    InAppListener inAppListener;
    private ContextProvider contextProvider;
    GaidManager gaidManager;

    /**
     * INITIALIZATION.
     *
     * @param contextProvider The class which provides Context.
     * @param inAppListener in app listener
     */
    public PushController(ContextProvider contextProvider, InAppListener inAppListener) {
        // With a null provider or context the constructor returns early: the listener, provider
        // and gaidManager stay unset and no bind is started.
        if (contextProvider == null) {
            return;
        }
        Context context = contextProvider.getContext();
        if (context == null) {
            return;
        }
        this.inAppListener = inAppListener;
        this.contextProvider = contextProvider;
        gaidManager = GaidManager.getInstance();
        gaidManager.initialize(context);
        // The bind starts here; the connection callback later runs checkAndAddDevice and flushes
        // queued messages.
        bindMoEService();
        cachedAppId = gaidManager.getAppId(context);
        sdkEnabled = ConfigUtils.isSdkEnabled(context);
    }

    public void setInAppListener(InAppListener inAppListener) {
        this.inAppListener = inAppListener;
    }

    public void setContextProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Perform a device add if required.
     */
    final void checkAndAddDevice() {
        // A registered device with a non-empty token that has not opted out gets message 2 sent to
        // the service. An unregistered device that has not opted out is marked as registering and
        // MoEPushWorker is started with MOE_REG_REQ. A registered device without a token, or any
        // opted-out device, does nothing. Any exception is logged and swallowed.
        try {
            Context context = contextProvider.getContext();
            if (gaidManager.isPushRegistered(context)) {
                if (!TextUtils.isEmpty(gaidManager.getPushToken(context)) && !gaidManager.isPushOptedOut(context)) {
                    sendMessage(Message.obtain(null, 2, null));
                }
            } else {
                if (!gaidManager.isPushOptedOut(context)) {
                    GeofenceStore.setRegistrationInProgress(context, true);
                    Intent intent = new Intent(context, MoEPushWorker.class);
                    intent.putExtra("MOE_REG_REQ", true);
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            if (loggingEnabled) {
                Log.e(PushConstants.TAG, "MoEController:checkAndAddDevice", e);
            }
        }
    }

    final void flushPendingTasks() {
        if (!pendingTasks.isEmpty()) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:Found pending tasks, Total count: " + pendingTasks.size());
            }
            // The count is taken first because a task that still cannot be sent goes back through
            // sendMessage and is queued again. For example, three tasks flushed during a logout
            // each re-add themselves, and the loop still stops after three polls instead of
            // cycling forever. The loop also stops as soon as serviceBound turns false, leaving
            // the rest queued.
            int maxIterations = pendingTasks.size();
            while (maxIterations > 0 && serviceBound) {
                Runnable task = pendingTasks.poll();
                if (task != null) {
                    task.run();
                }
                --maxIterations;
            }
        }
    }

    void sendMessage(Message msg) {
        // The flag is cleared before flushing because each flushed task calls sendMessage again;
        // clearing it first keeps those calls from starting a nested flush. When bound, the queued
        // messages therefore go out ahead of msg.
        if (queueFlushPending) {
            queueFlushPending = false;
            flushPendingTasks();
        }
        // Precedence: during logout every message is queued without binding. Otherwise an unbound
        // controller starts a bind, which is a no-op if one is pending, and queues the message.
        // Only a bound controller sends directly, and a RemoteException there is logged without
        // queuing the message again.
        if (logoutInProgress) {
            addRequestToQueue(msg);
        } else if (!serviceBound) {
            if (loggingEnabled) {
                Log.e(PushConstants.TAG, "MoEController:sendMessage --> Service not bound");
            }
            bindMoEService();
            addRequestToQueue(msg);
        } else {
            if (loggingEnabled) {
                Log.e(PushConstants.TAG, "MoEController:sendMessage --> Dispatching task to worker: " + msg.what);
            }
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(PushConstants.TAG, "MoEController:sendMessage", e);
            }
        }
    }

    /**
     * A null message is dropped. Each message is wrapped with this controller, so running it later
     * re-enters sendMessage and is checked against the bound and logout state again.
     */
    private void addRequestToQueue(Message msg) {
        if (msg != null) {
            if (loggingEnabled) {
                Log.e(PushConstants.TAG, "MoEController:addRequestToQueue --> Adding msg: " + msg.what + " to queue; is logout in progess: " + logoutInProgress);
            }
            pendingTasks.add(new MessageTask(this, msg));
        }
    }

    public void checkForInAppMessages() {
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController:checkForInAppMessages: Check in app messages");
        }
        sendMessage(Message.obtain(null, 11));
    }

    /**
     * Method to notify the MoEService that the registered Activity has been
     * started.
     *
     * @param activity The activity instance.
     */
    public void onActivityStart(Activity activity, Intent explicitIntent) {
        if (activity == null) {
            Log.e(PushConstants.TAG, "MoEController:onStart activity instance is null");
            return;
        }
        // An explicit intent takes priority; the activity's own intent is only the fallback.
        Intent intent = explicitIntent;
        if (intent == null) {
            intent = activity.getIntent();
        }
        // The provider is pointed at the application context rather than the activity itself.
        contextProvider.setContext(activity.getApplicationContext());
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController:onStart ----");
            ConfigUtils.dumpIntent(intent);
        }
        // Registered once. The flag is reset only when onActivityStop unregisters the receiver
        // after the app leaves the foreground.
        if (!receiverRegistered && activity.getApplicationContext() != null) {
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            if (instance != null) {
                instance.registerReceiver(resultReceiver, resultFilter);
                receiverRegistered = true;
            }
        }
        PushIntentHandler.processIntent(intent);
        // currentActivityName is kept for the receiver's screen checks and also travels in the
        // start message's obj.
        currentActivityName = activity.getClass().getName();
        activityVisible = true;
        Message msg = Message.obtain(null, 7, 0, 0);
        msg.obj = currentActivityName;
        sendMessage(msg);
        Context context = activity.getApplicationContext();
        // An in-app held back while suppressed is handled once here. When showPendingInApp is set,
        // it is shown only if canShowInAppOnScreen allows this screen; otherwise it is shown with
        // the flag false. Either way it is cleared.
        if (pendingInAppMessage != null) {
            InAppMessage inAppMessage = pendingInAppMessage;
            if (showPendingInApp) {
                if (GeofenceStore.canShowInAppOnScreen(inAppMessage, context, currentActivityName)) {
                    inAppListener.showInApp(inAppMessage, true);
                }
            } else {
                inAppListener.showInApp(inAppMessage, false);
            }
            pendingInAppMessage = null;
        }
        // A fetch is skipped only when this controller has already requested one and the last
        // stored sync is at most 900000 ms (15 minutes) old. For example, a start before any
        // fetchInAppMessages call always fetches; a later start with the last sync 10 minutes ago
        // skips, and one with the last sync 20 minutes ago fetches.
        if (System.currentTimeMillis() - GeofenceStore.getLastInAppSyncTime(activity.getApplicationContext()) <= 900000L && inAppFetchRequested) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController: No Need to fetch inapp");
            }
        } else {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController: Fetch in app message");
            }
            fetchInAppMessages();
        }
        // An activity that implements InAppCallback is registered with InAppManager on each start.
        if (activity instanceof InAppCallback) {
            InAppCallback callback = (InAppCallback) activity;
            InAppManager.getInstance().registerCallback(activity, callback);
        }
        querySelfHandledInApps();
        // Only an intent that carries extras is passed on for notification-click logging, after
        // nav_provier and nav_source are removed from it.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                intent.removeExtra("nav_provier");
                intent.removeExtra("nav_source");
                PushManager.getInstance(context).getPushHandler().logNotificationClick(context, intent);
            }
        }
    }

    public void removeNotification(long notificationId) {
        sendMessage(Message.obtain(null, 9, String.valueOf(notificationId)));
    }

    public void querySelfHandledInApps() {
        sendMessage(Message.obtain(null, 16, 0, 0));
    }

    private void bindMoEService() {
        // Three guards keep bindService from being called twice: already bound, no provider to
        // bind with, or a bind still pending. bindingInProgress, set below, stays true until
        // onServiceConnected clears it, so every send before then only queues.
        if (serviceBound) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:Already bound to service");
            }
            return;
        }
        if (contextProvider == null) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:Context is null cannot bind service now.");
            }
            return;
        }
        if (bindingInProgress) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:Service binding in progress");
            }
            return;
        }
        bindingInProgress = true;
        if (loggingEnabled) {
            Log.i(PushConstants.TAG, "MoEController:Binding MoEService");
        }
        Intent intent = new Intent(contextProvider.getContext(), MoEService.class);
        // BIND_AUTO_CREATE lets the bind create MoEService if it is not running. The result
        // arrives asynchronously in MessengerServiceConnection.
        contextProvider.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Method used to notify the MoEService that the activity
     * with which is is bound has been stopped.
     *
     * @param activity The activity instance.
     */
    public void onActivityStop(Activity activity, boolean isChangingConfiguration) {
        if (activity == null) {
            return;
        }
        // A configuration change returns before anything else, so the binding, the receiver and
        // the suppression flag all survive it.
        if (isChangingConfiguration) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "Activity is changing configuration so not unbinding service");
            }
            return;
        }
        inAppSuppressed = false;
        Message msg = Message.obtain(null, 8);
        msg.obj = activity.getClass().getName();
        // The stop message is sent before the unbind below, so it still goes straight out if the
        // service is bound.
        sendMessage(msg);
        LocalBroadcastManager lbm = null;
        if (activity.getApplicationContext() != null) {
            lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        }
        // Only when PushConstants.isAppForeground() reports false does this unbind the service,
        // schedule a data sync 15 seconds out and unregister the receiver.
        if (!PushConstants.isAppForeground()) {
            if (serviceBound) {
                if (loggingEnabled) {
                    Log.d(PushConstants.TAG, "MoEController:Unbinding MoEService");
                }
                // unbindService does not deliver onServiceDisconnected, so serviceBound is cleared
                // here by hand; later sends then queue and start a new bind.
                contextProvider.getContext().unbindService(serviceConnection);
                serviceBound = false;
            }
            scheduleDataSync(activity.getApplicationContext());
            if (lbm != null) {
                lbm.unregisterReceiver(resultReceiver);
            }
            receiverRegistered = false;
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "Pending QueueSize: " + pendingTasks.size());
            }
        }
    }

    public void onActivityResume(Activity activity, boolean isChangingConfiguration) {
        // The push-click dialog check is skipped on a configuration change. The in-app check runs
        // on every resume unless display is suppressed.
        if (!isChangingConfiguration) {
            showDialogAfterPushClick(activity);
        }
        if (!inAppSuppressed) {
            checkForInAppMessages();
        } else {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "In app is suppressed");
            }
        }
    }

    public void fetchInAppMessages() {
        // Setting the flag turns on onActivityStart's 15-minute fetch throttle from now on.
        inAppFetchRequested = true;
        sendMessage(Message.obtain(null, 5, 0, 0));
    }

    public void setInAppSuppressed(boolean isInAppSuppressed) {
        inAppSuppressed = isInAppSuppressed;
    }

    public boolean isInAppSuppressed() {
        return inAppSuppressed;
    }

    private void showDialogAfterPushClick(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // gcm_show_dialog triggers a dialog built from gcm_alert, shown as a coupon dialog
            // when gcm_coupon_code is present. The keys are removed from the activity intent so a
            // later resume with the same intent shows nothing. Values are read from bundle, which
            // was taken before the removals. Any exception is logged and swallowed.
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("gcm_show_dialog")) {
                    activity.getIntent().removeExtra("gcm_show_dialog");
                    if (bundle.containsKey("gcm_coupon_code")) {
                        GeofenceStore.showCouponDialog(bundle.getString("gcm_alert"), bundle.getString("gcm_coupon_code"), activity);
                        activity.getIntent().removeExtra("gcm_alert");
                        activity.getIntent().removeExtra("gcm_coupon_code");
                    } else {
                        GeofenceStore.showAlertDialog(bundle.getString("gcm_alert"), activity);
                        activity.getIntent().removeExtra("gcm_alert");
                    }
                }
            }
        } catch (Exception e) {
            if (loggingEnabled) {
                Log.e(PushConstants.TAG, "MoEController: showDialogAfterPushClick : ", e);
            }
        }
    }

    /**
     * The stored list is split on semicolons and each entry is matched exactly and
     * case-sensitively. For example, list "A;B" with eventType "B" returns true, while "b" returns
     * false. A null list returns false.
     */
    private boolean isSmartTrigger(String eventType) {
        boolean isSmartTrigger = false;
        String smartTriggers =
                GeofenceStore.getSmartTriggers(contextProvider.getContext());
        if (smartTriggers != null) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:Checking smart trigger list: " + smartTriggers);
            }
            String[] smartTriggerArr = smartTriggers.split(";");
            for (String smartTrigger : smartTriggerArr) {
                if (eventType.equals(smartTrigger)) {
                    isSmartTrigger = true;
                    break;
                }
            }
        } else {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:No smart triggers found");
            }
        }
        return isSmartTrigger;
    }

    /**
     * eventType must not be null because it is trimmed. A smart-trigger event is sent twice: first
     * as message 6, then, like every event, as message 3, both carrying the same Event.
     */
    public void trackEvent(String eventType, JSONObject payload) {
        Event event = new Event(ConfigUtils.buildEventJson(eventType.trim(), payload));
        if (isSmartTrigger(eventType.trim())) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:Notifying service to act on auto trigger");
            }
            sendAutoTriggerEvent(event);
        }
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController:Notifying service to act on a track event");
        }
        sendTrackEvent(event);
    }

    private void sendTrackEvent(Event event) {
        Message msg = Message.obtain(null, 3);
        msg.obj = event;
        sendMessage(msg);
    }

    private void sendAutoTriggerEvent(Event event) {
        Message msg = Message.obtain(null, 6);
        msg.obj = event;
        sendMessage(msg);
    }

    /**
     * Skips the smart-trigger check and sends only the track message.
     */
    public void trackUserAttribute(JSONObject payload) {
        Event event = new Event(ConfigUtils.buildEventJson("EVENT_ACTION_USER_ATTRIBUTE", payload));
        sendTrackEvent(event);
    }

    public void trackInAppCloseClicked(String campaignId) {
        JSONObject properties = new JSONObject();
        // If building the properties fails, the error is logged and no event is tracked.
        try {
            properties.put("gcm_campaign_id", campaignId);
            trackEvent("IN_APP_CLOSE_CLICKED", properties);
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "MoEController:trackInAppCloseButtonClicked", e);
        }
    }

    public void trackInAppClick(InAppMessage msg) {
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController:Iin app click being logged");
        }
        Message message = Message.obtain(null, 14);
        message.obj = msg;
        sendMessage(message);
    }

    public void requestInteractionUpload() {
        sendMessage(Message.obtain(null, 10));
    }

    public void trackInAppShown(InAppMessage msg, boolean append) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("gcm_campaign_id", msg.campaignId);
            trackEvent("IN_APP_SHOWN", properties);
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "MoEController:trackInAppShown", e);
        }
        // The shown time is saved when append is true, the message is not persistent, or it has
        // expired. A persistent, unexpired message with append false leaves it unsaved. Message 4
        // with the in-app is sent in every case, even when tracking the event failed.
        if (append || !msg.persistent || msg.hasExpired()) {
            GeofenceStore.saveCampaignShownTime(System.currentTimeMillis(), contextProvider.getContext(), msg.campaignId);
        }
        Message message = Message.obtain(null, 4);
        message.obj = msg;
        sendMessage(message);
    }

    /**
     * Perform functions of when a user is identified as an existing user.
     */
    public void setExistingUser(boolean isAppUpdate, Context context) {
        boolean installTracked = GeofenceStore.isInstallTracked(context);
        int currentVersion = gaidManager.getAppVersion(context);
        // On an update, the stored version is overwritten before UPDATE is tracked, and only when
        // it differs. For example, stored 3 and current 5 stores 5 and tracks VERSION_FROM 3 and
        // VERSION_TO 5; equal versions do nothing.
        if (isAppUpdate) {
            int previousInstalledVersion = gaidManager.getStoredAppVersion(context);
            if (currentVersion != previousInstalledVersion) {
                gaidManager.storeAppVersion(context, currentVersion);
                trackEvent("UPDATE", new PayloadBuilder()
                        .putAttribute("VERSION_FROM", previousInstalledVersion)
                        .putAttribute("VERSION_TO", currentVersion)
                        .putAttribute("UPDATED_ON", new Date()).build());
                if (loggingEnabled) {
                    Log.i(PushConstants.TAG, "MoEController:setExistingUser:tracking update");
                }
            }
        } else if (!installTracked) {
            sendMessage(Message.obtain(null, 13, 0, 0));
            PayloadBuilder builder = new PayloadBuilder();
            String referrer = ConfigUtils.getInstallReferrer(context);
            if (!TextUtils.isEmpty(referrer)) {
                builder.putAttribute("INSTALL_REFERRER_MOE", referrer);
            }
            builder.putAttribute("VERSION", currentVersion)
                    .putAttribute("sdk_ver", 5309)
                    .putAttribute("INSTALLED_TIME", System.currentTimeMillis())
                    .putAttribute("os", "ANDROID");
            trackEvent("INSTALL", builder.build());
            if (loggingEnabled) {
                Log.i(PushConstants.TAG, "MoEController:setExistingUser:tracking update");
            }
        }
    }

    /**
     * Calls are serialized on the class lock, and a call that finds interactionSendState at 1
     * returns false at once.
     */
    public static synchronized boolean sendInteractionData(Context context) {
        // interactionSendState is the busy marker: 1 while a send runs, set back to 2 in the
        // finally block, even on early return.
        if (MoEService.interactionSendState == 1) {
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "MoEController:sendInteractionData in progress.. skipping another call");
            }
            return false;
        }
        MoEService.interactionSendState = 1;
        boolean sentSuccessfully = false;
        try {
            while (true) {
                // Uploads in batches of at most 100 until a fetch comes back empty, deleting each
                // accepted batch before the next fetch. For example, 250 stored interactions go
                // out as 100, 100 and 50, and the fourth, empty fetch ends the loop returning
                // true. With nothing stored, the first fetch is empty and false is returned.
                ArrayList<Event> events = EventManager.getInstance(context).getInteractions(100, context);
                if (loggingEnabled) {
                    Log.d(PushConstants.TAG, "MoEController:sendInteractionData:Fetching interaction data in batches");
                }
                if (events == null || events.isEmpty()) {
                    if (loggingEnabled) {
                        Log.d(PushConstants.TAG, "MoEController:sendInteractionData: Found Nothing to send");
                    }
                    break;
                }
                String payload = GeofenceStore.buildInteractionPayload(events);
                // A null payload ends the loop and reports success without deleting the batch.
                if (payload == null) {
                    sentSuccessfully = true;
                    break;
                }
                try {
                    sentSuccessfully = InAppFetcher.sendInteractionReport(context, payload);
                } catch (RequestException e) {
                    Log.e(PushConstants.TAG, "forceSendInteractionData API failed", e);
                    return false;
                }
                if (sentSuccessfully) {
                    EventManager.getInstance(context).deleteInteractions(events, context);
                    if (loggingEnabled) {
                        Log.d(PushConstants.TAG, "Deleting interaction data in batches");
                    }
                    events.clear();
                    continue;
                }
                // A batch the report call did not accept stops the loop; its rows stay stored and
                // false is returned.
                break;
            }
        } finally {
            MoEService.interactionSendState = 2;
        }
        return sentSuccessfully;
    }

    /**
     * Stores an UPDATE event directly through EventManager rather than through the service, with
     * VERSION_FROM taken from the stored version and VERSION_TO from the current one. It uploads
     * at once only when the app is not in the foreground. Push registration is then requested
     * whenever push is enabled, even if building the event failed.
     */
    public static void trackAppUpdate(Context context) {
        GaidManager id = GaidManager.getInstance();
        id.initialize(context);
        try {
            int prevVersionCode = id.getStoredAppVersion(context);
            JSONObject payload = new JSONObject();
            payload.put("VERSION_FROM", prevVersionCode);
            payload.put("VERSION_TO", id.getAppVersion(context));
            Event event = new Event(ConfigUtils.buildEventJson("UPDATE", payload));
            EventManager.getInstance(context).addEvent(event, context);
            if (!PushConstants.isAppForeground()) {
                sendInteractionData(context);
            }
            if (loggingEnabled) {
                Log.d(PushConstants.TAG, "Adding an update event");
            }
        } catch (JSONException e) {
            if (loggingEnabled) {
                Log.e(PushConstants.TAG, "Adding update event", e);
            }

        }
        if (id.isPushEnabled(context)) {
            Intent intent = new Intent(context, MoEPushWorker.class);
            intent.putExtra("MOE_REG_REQ", true);
            context.startService(intent);
        }
    }

    public static boolean sendDeviceToken(String token, int deviceType, Context context) {
        return InAppFetcher.sendDeviceToken(context, token, deviceType);
    }

    public static void logout(Context context) {
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "Started logout process");
        }
        // Pending interactions are uploaded first; then the four content providers and the stored
        // user data are cleared and the user is marked unregistered.
        sendInteractionData(context);
        context.getContentResolver().delete(InteractionProvider.getContentUri(context), null, null);
        context.getContentResolver().delete(InAppProvider.getContentUri(context), null, null);
        context.getContentResolver().delete(DatapointProvider.getContentUri(context), null, null);
        context.getContentResolver().delete(InboxProvider.getContentUri(context), null, null);
        GeofenceStore.clearUserData(context);
        GaidManager.getInstance().setUserRegistered(context, false);
        // With push enabled, a missing registration id schedules a new registration; otherwise the
        // existing id is refreshed.
        if (GaidManager.getInstance().isPushEnabled(context)) {
            PushManager pushManager = PushManager.getInstance(context);
            String registrationId = pushManager.getPushProvider().getRegistrationId(context);
            if (TextUtils.isEmpty(registrationId)) {
                scheduleDeviceRegistration(context);
            } else {
                pushManager.refreshToken(context, registrationId);
            }
        }
        // Messages queued while logoutInProgress was true stay queued until the next sendMessage
        // call sees queueFlushPending and flushes them.
        logoutInProgress = false;
        queueFlushPending = true;
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "Completed logout process");
        }
    }

    static void scheduleDataSync(Context context) {
        if (context == null) {
            return;
        }
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "Scheduling data sync");
        }
        Intent intent = new Intent(context, MoEWorker.class);
        intent.putExtra("DEAL_WITH_SENDING_DATA", true);
        // The fixed request code 123 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
        // time, so AlarmManager.set replaces any earlier alarm. Repeated stops therefore keep a
        // single sync, 15 seconds after the latest one. RTC does not wake a sleeping device.
        int requestId = 123;
        PendingIntent pendingIntent = PendingIntent.getService(context, requestId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis()
                + 15000L, pendingIntent);
    }

    static void cancelDataSync(Context context) {
        // Rebuilds the same component, extra and request code as scheduleDataSync, so the
        // PendingIntent matches and cancel removes that alarm.
        Intent discardedIntent = new Intent(context, MoEWorker.class);
        discardedIntent.putExtra("DEAL_WITH_SENDING_DATA", true);
        int requestId = 123;
        PendingIntent discardedPendingIntent = PendingIntent.getService(context, requestId,
                discardedIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(discardedPendingIntent);
    }

    public static void onGcmRegistrationComplete(Context context) {
        // Clears the in-progress flag and resets the back-off to 1 second, so a later
        // scheduleDeviceRegistration starts fresh. The local broadcast with result code 4 makes a
        // registered ResultBroadcastReceiver flush the queued messages.
        GeofenceStore.setRegistrationInProgress(context, false);
        GeofenceStore.setRegistrationRetryInterval(context, 1);
        Intent result = new Intent("com.moe.pushlibrary.internal.result.receiver");
        result.putExtra("extra_result_code", 4);
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEService:callbackGCMRegistration--> flush queue");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }

    public static void scheduleDeviceRegistration(Context context) {
        if (loggingEnabled) {
            Log.d(PushConstants.TAG, "MoEController: scheduleDeviceRegistrationCall: ");
        }
        // Nothing is scheduled while the user has opted out or while a registration is marked in
        // progress, so only one retry alarm is pending at a time.
        if (GaidManager.getInstance().isPushOptedOut(context) || GeofenceStore.isRegistrationInProgress(context)) {
            return;
        }
        int RETRY_FACTOR = 2;
        int retryInterval = GeofenceStore.getRegistrationRetryInterval(context);
        // The alarm uses the current interval, and the doubled value is stored for next time: 1,
        // 2, 4 and so on up to 256 seconds, over nine attempts. The call that then finds 512
        // resets it to 1, clears the in-progress flag and schedules nothing.
        if (retryInterval >= 512) {
            GeofenceStore.setRegistrationRetryInterval(context, 1);
            Log.e(PushConstants.TAG, "GCM registration failed miserably so skipping it for now");
            GeofenceStore.setRegistrationInProgress(context, false);
        } else {
            GeofenceStore.setRegistrationRetryInterval(context, retryInterval * RETRY_FACTOR);
            Intent msgIntent = new Intent(context, MoEPushWorker.class);
            msgIntent.putExtra("MOE_REG_REQ", true);
            // FLAG_CANCEL_CURRENT replaces any earlier registration PendingIntent, and RTC_WAKEUP
            // fires even if the device is asleep.
            PendingIntent onGoingIntent =
                    PendingIntent.getService(context, 0, msgIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager manager =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Retry after the current back-off interval, given in seconds
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryInterval * 1000L, onGoingIntent);
            // Marked in progress after scheduling, which blocks further calls until the flag is
            // cleared, for example by onGcmRegistrationComplete.
            GeofenceStore.setRegistrationInProgress(context, true);
        }
    }

}
