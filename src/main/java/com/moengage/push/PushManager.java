/*
 * Process-wide singleton joining token storage, registration and notifications. refreshToken
 * writes the token to GaidManager and starts MoEPushWorker, which reads it back through
 * getPushProvider. PushHandler turns a payload Bundle into a notification whose tap opens a screen
 * with the payload as extras. PushIntentHandler then marks that screen's intent, and
 * logNotificationClick turns the mark into one NOTIFICATION_CLICKED_MOE event.
 */
package com.moengage.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.moe.pushlibrary.reflection.ConfigUtils;
import com.moengage.core.GaidManager;
import com.pelnenex.res.NotificationTypeIds;

/**
 * The library's push side: keeps the push token, registers it through MoEPushWorker, shows the
 * library's push payloads as notifications and logs clicks on them.
 */
public class PushManager {
    private static PushManager instance;
    private final PushHandler pushHandler = new PushHandler();
    private final PushProvider pushProvider = new PushProvider();

    /**
     * The context is not used. The first caller creates the instance, and later callers share it
     * and its two handlers.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }

    public PushProvider getPushProvider() {
        return pushProvider;
    }

    /** Stores the token and has MoEPushWorker send it to the push service (device add). */
    public void refreshToken(Context context, String token) {
        GaidManager.getInstance().setPushToken(context, token);
        // The token is stored before the service starts, so the worker reads the new value.
        Intent intent = new Intent(context, MoEPushWorker.class);
        intent.putExtra("MOE_REG_REQ", true);
        context.startService(intent);
    }

    public static class PushProvider {
        /**
         * Reads the stored token rather than asking a push service, so it is empty until
         * refreshToken has run.
         */
        public String getRegistrationId(Context context) {
            return GaidManager.getInstance().getPushToken(context);
        }
    }

    public static class PushHandler {
        /**
         * Payload keys: gcm_title, gcm_alert, gcm_campaign_id, optional gcm_activityName (the screen
         * to open, else the launcher) and the gcm_show_dialog/gcm_coupon_code extras PushController
         * reads on that screen. The app's meta-data NOTIFICATION_TYPE (default notification_type_single)
         * says whether notifications replace each other or stack.
         */
        public void handlePushPayload(Context context, Bundle payload) {
            Resources res = context.getResources();
            // Both notification type values come from resources, so NOTIFICATION_TYPE in the
            // meta-data must hold one of those integers. Any other value behaves like single.
            int single = res.getInteger(NotificationTypeIds.notification_type_single);
            int type = ConfigUtils.getMetaData(context).getInt("NOTIFICATION_TYPE", single);
            // For multiple, the current time cast to int gives each notification its own id, so
            // notifications stack. For single, one fixed id is reused, so each new notification
            // replaces the last. The same id is the PendingIntent request code, so with
            // FLAG_UPDATE_CURRENT the single-type tap intent is updated to the newest payload's
            // extras.
            int id = type == res.getInteger(NotificationTypeIds.notification_type_multiple) ? (int) System.currentTimeMillis() : single;
            // The activity name from the payload is resolved as a class in this app's package;
            // without one, the launcher intent is used.
            Intent open = payload.containsKey("gcm_activityName")
                    ? new Intent().setClassName(context, payload.getString("gcm_activityName"))
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // All payload keys travel as extras, which is how gcm_campaign_id reaches
            // PushIntentHandler and logNotificationClick on the opened screen.
            open.putExtras(payload);
            String alert = payload.getString("gcm_alert");
            // The title defaults to the app's label when gcm_title is absent. The small icon is
            // the app's icon, and the big-text style shows the whole alert when the notification
            // is expanded.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(payload.getString("gcm_title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()))
                    .setContentText(alert)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
        }

        /** Logs the click once, for an intent that PushIntentHandler marked as opened from a notification. */
        public void logNotificationClick(Context context, Intent intent) {
            // The mark is removed first, and the campaign id is read into the event before it too
            // is removed, so a second call with the same intent finds no mark and logs nothing.
            if ("notification".equals(intent.getStringExtra("moe_nav_source"))) {
                intent.removeExtra("moe_nav_source");
                MoEHelper.getInstance(context).trackEvent("NOTIFICATION_CLICKED_MOE",
                        new PayloadBuilder().putAttribute("gcm_campaign_id", intent.getStringExtra("gcm_campaign_id")).build());
                intent.removeExtra("gcm_campaign_id");
            }
        }
    }
}
