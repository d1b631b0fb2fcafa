/*
 * Turns an incoming push intent into app behavior on IntentService's worker thread. Payloads
 * recognized by the push library are handed to its handler. Others are read as a JSON string under
 * "message", and the "my-post" action becomes a PostItem that is posted on the EventBus. Unless
 * CommentsActivity reports itself active, showNotification then posts a notification that opens
 * that activity. Every path through onHandleIntent ends by releasing the receiver's wake lock.
 */
package com.lorrevia.android.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.lorrevia.android.Activities.CommentsActivity;
import com.lorrevia.android.R;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.moengage.push.PushManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Fetched again on every showNotification call, so it is only set once a notification has been
     * shown.
     */
    private NotificationManager notificationManager;

    Gson gson = new Gson();
    /**
     * The constructor sets UTC on isoFormat and dateFormat only; millisFormat keeps the device's
     * default time zone.
     */
    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat millisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public GcmIntentService() {
        super("GcmIntentService");
        TimeZone utc = TimeZone.getTimeZone("Etc/UTC");
        isoFormat.setTimeZone(utc);
        dateFormat.setTimeZone(utc);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        // An empty bundle skips all handling, but the wake lock is still released below.
        if (!extras.isEmpty()) {
            // Payloads accepted by this check go to the push library (PushManager) and skip the "message" handling entirely.
            if (com.moengage.push.MoEngageNotificationUtils.isFromMoEngagePlatform(extras)) {
                PushManager.getInstance(getApplicationContext()).getPushHandler().handlePushPayload(getApplicationContext(), extras);
            } else {
                // The payload carries a JSON string under "message". If it does not parse,
                // messageObject stays null and nothing is shown.
                String message = extras.getString("message");
                if (message != null) {
                    JSONObject messageObject = null;
                    try {
                        messageObject = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (messageObject != null) {
                        if (messageObject.has("action")) {

                            try {
                                // getString throws if "action", "message" or "heading" is missing.
                                // The catch below logs it and no notification is shown.
                                String action = messageObject.getString("action");
                                String desc = messageObject.getString("message");
                                String title = messageObject.getString("heading");

                                // Only "my-post" leads to further work; any other action is parsed
                                // and then dropped without a notification.
                                if (action.equalsIgnoreCase("my-post")) {
                                    // getJSONObject throws when "data" is absent or not an object,
                                    // which lands in the catch below.
                                    JSONObject data = messageObject.getJSONObject("data");
                                    PostItem postItem = null;
                                    if (data != null) {
                                        postItem = gson.fromJson(data.toString(), PostItem.class);
                                    }
                                    // Posted before the activity check, so subscribers get the
                                    // item whether or not a notification follows.
                                    EventBus.getDefault().post(postItem);
                                    if (!CommentsActivity.isActive) {
                                        Intent commentsIntent = new Intent(getApplicationContext(), CommentsActivity.class);
                                        commentsIntent.putExtra("postitem", postItem);
                                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                                        // PendingIntent and replaces its extras, so tapping any
                                        // visible notification opens the most recent postitem.
                                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                                commentsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        showNotification(title, desc, contentIntent);
                                    }
                                }

                            } catch (Exception e) {
                                // Catches any failure from the JSON reads, Gson, intent building
                                // or notification posting; only the intent is logged, not the
                                // exception.
                                Log.e("gcm", "onHandleIntent() called with: intent = [" + intent + "]");
                            }

                        }
                    }
                }
            }
        }
        // Releases the wake lock GcmBroadcastReceiver took, whatever the payload was.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds a notification that plays the default notification sound, shows title and desc, and
     * fires contentIntent when tapped.
     */
    private void showNotification(String title, String desc, PendingIntent contentIntent) {
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Uri notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Decoded on every call to serve as the large icon.
        Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_lorrevia);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(
                        getApplicationContext()).setSmallIcon(R.drawable.ic_notifications)
                        .setLargeIcon(bitmapLogo)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(desc))
                        .setContentText(desc);
        mBuilder.setSound(notiSound);
        mBuilder.setContentIntent(contentIntent);
        // Tapping the notification also removes it.
        mBuilder.setAutoCancel(true);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, mBuilder.build());
    }
}
