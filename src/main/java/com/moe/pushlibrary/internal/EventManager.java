/*
 * Singleton gateway to the library's content providers. Every read and write goes through the
 * caller's ContentResolver, so the instance holds no state of its own. Tracked events go to the
 * interactions table for batch upload: read oldest first with getInteractions, then removed with
 * deleteInteractions. A per-event-name counter is also kept in the datapoints table. In-app
 * campaigns are synced in from the service, read back with their shown and clicked state, and
 * dropped once their time to live runs out.
 */
package com.moe.pushlibrary.internal;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.providers.DatapointProvider;
import com.moe.pushlibrary.providers.InAppProvider;
import com.moe.pushlibrary.providers.InboxProvider;
import com.moe.pushlibrary.providers.InteractionProvider;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage of the library's data through its providers: events for upload and their counts,
 * in-app campaigns and their shown/clicked state, inbox clicks.
 */
public final class EventManager {
    private static EventManager instance;

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /** Stores the event for upload and counts it among the datapoints. */
    public void trackEvent(Event event, Context context) {
        // The raw event is queued for upload before the counter is touched, so it is kept even if
        // the counter update fails.
        addEvent(event, context);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatapointProvider.getContentUri(context);
        String[] name = {event.eventName};
        // A missing row or a null cursor leaves the count at 0. For example, the third occurrence
        // of an event reads 2 here and writes 3.
        int count = 0;
        Cursor cursor = resolver.query(uri, new String[]{"count"}, "event = ?", name, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("count", count + 1);
        values.put("last_time", System.currentTimeMillis());
        // A count of 0 means no row exists for this name yet, so a row is inserted carrying the
        // event name. Otherwise the existing row is updated by name.
        if (count == 0) {
            values.put("event", event.eventName);
            resolver.insert(uri, values);
        } else {
            resolver.update(uri, values, "event = ?", name);
        }
    }

    public void addEvent(Event event, Context context) {
        ContentValues values = new ContentValues();
        values.put("details", event.details);
        context.getContentResolver().insert(InteractionProvider.getContentUri(context), values);
    }

    /** The oldest stored events, at most limit of them. */
    public ArrayList<Event> getInteractions(int limit, Context context) {
        ArrayList<Event> events = new ArrayList<>();
        // The limit travels as a query parameter on the URI, leaving the provider to apply it.
        Uri uri = InteractionProvider.getContentUri(context).buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
        // Ordering by _id ascending returns events in the order they were inserted. Each event
        // keeps its _id so deleteInteractions can remove exactly this batch.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "details"}, null, null, "_id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Event event = new Event(cursor.getString(1));
                event.id = cursor.getLong(0);
                events.add(event);
            }
            cursor.close();
        }
        return events;
    }

    public void deleteInteractions(ArrayList<Event> events, Context context) {
        String[] ids = new String[events.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(events.get(i).id);
        }
        // One placeholder is built per id, so three events give "_id IN (?,?,?)" with the ids
        // bound as arguments.
        context.getContentResolver().delete(InteractionProvider.getContentUri(context),
                "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
    }

    /** The stored campaigns not clicked yet. */
    public ArrayList<InAppMessage> getInAppMessages(Context context) {
        ArrayList<InAppMessage> messages = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(InAppProvider.getContentUri(context),
                new String[]{"_id", "campaign_id", "type", "payload", "content", "max_times", "delay", "show_count", "clicked", "gtime", "ttl"},
                "clicked = 0", null, "_id ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                InAppMessage msg = new InAppMessage();
                msg.messageId = cursor.getLong(0);
                msg.campaignId = cursor.getString(1);
                msg.type = cursor.getInt(2);
                try {
                    // A payload that is not valid JSON is logged and left null. The campaign then
                    // counts as non-persistent and is not tied to any screen.
                    msg.payload = cursor.isNull(3) ? null : new JSONObject(cursor.getString(3));
                } catch (JSONException e) {
                    Log.e(PushConstants.TAG, "EventManager:getInAppMessages", e);
                }
                msg.content = cursor.getString(4);
                msg.maxTimes = cursor.getInt(5);
                msg.delayInSecs = cursor.getInt(6);
                msg.showCount = cursor.getInt(7);
                msg.clicked = cursor.getInt(8) == 1;
                // The stored gtime also serves as the last-updated time, since saveInAppMessages
                // writes lastUpdatedTime into gtime.
                msg.gtime = msg.lastUpdatedTime = cursor.getLong(9);
                msg.ttl = cursor.getLong(10);
                // ttl is in seconds. For example, gtime 1,000,000 ms with ttl 60 expires at
                // 1,060,000 ms; a ttl of 0 or less never expires.
                msg.eventTime = msg.ttl > 0 ? msg.gtime + msg.ttl * 1000 : Long.MAX_VALUE;
                msg.persistent = msg.payload != null && msg.payload.optBoolean("persistent");
                messages.add(msg);
            }
            cursor.close();
        }
        return messages;
    }

    /**
     * With fromServer, first syncs the campaigns from the push service into storage (new ones are
     * added, known ones updated keeping their shown count and click).
     */
    public ArrayList<InAppMessage> getInAppMessages(Context context, boolean fromServer) {
        ArrayList<InAppMessage> synced = fromServer ? InAppFetcher.syncInApps(context) : null;
        // A failed sync returns null and leaves storage untouched, so the stored campaigns are
        // still returned.
        if (synced != null) {
            saveInAppMessages(context, synced);
        }
        return getInAppMessages(context);
    }

    /** Stores campaigns from the push service: new ones are added, known ones updated keeping their shown count and click. */
    void saveInAppMessages(Context context, ArrayList<InAppMessage> campaigns) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = InAppProvider.getContentUri(context);
        for (InAppMessage msg : campaigns) {
            ContentValues values = new ContentValues();
            values.put("type", msg.type);
            values.put("payload", msg.payload == null ? null : msg.payload.toString());
            values.put("content", msg.content);
            values.put("max_times", msg.maxTimes);
            values.put("delay", msg.delayInSecs);
            values.put("gtime", msg.lastUpdatedTime);
            values.put("ttl", msg.ttl);
            // show_count and clicked are not in the values, so an update keeps them. Only when no
            // row matches the campaign id is the campaign inserted, with its id added.
            if (resolver.update(uri, values, "campaign_id = ?", new String[]{msg.campaignId}) == 0) {
                values.put("campaign_id", msg.campaignId);
                resolver.insert(uri, values);
            }
        }
    }

    /** Drops the campaigns whose time to live has run out. */
    public void refreshCampaignMetaData(Context context) {
        // Uses the same expiry formula as getInAppMessages. Selection arguments are bound as text,
        // so the CAST makes the comparison numeric.
        context.getContentResolver().delete(InAppProvider.getContentUri(context),
                "ttl > 0 AND gtime + ttl * 1000 < CAST(? AS INTEGER)", new String[]{String.valueOf(System.currentTimeMillis())});
    }

    public void markInAppClicked(long id, Context context) {
        ContentValues values = new ContentValues();
        values.put("clicked", 1);
        // Clicked campaigns drop out of getInAppMessages, which reads only rows with clicked = 0.
        context.getContentResolver().update(ContentUris.withAppendedId(InAppProvider.getContentUri(context), id), values, null, null);
    }

    /** Records one more showing of the campaign shown showCount times before. */
    public boolean updateInAppShownCount(long id, int showCount, Context context) {
        ContentValues values = new ContentValues();
        // The new count comes from the caller's value rather than an increment in SQL. For
        // example, passing 2 always stores 3.
        values.put("show_count", showCount + 1);
        // True when the campaign row still existed and was updated.
        return context.getContentResolver().update(ContentUris.withAppendedId(InAppProvider.getContentUri(context), id), values, null, null) > 0;
    }

    public void removeNotification(Long id, Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id.intValue());
    }

    public void markInboxItemClicked(long id, Context context) {
        ContentValues values = new ContentValues();
        values.put("msgclicked", 1);
        context.getContentResolver().update(ContentUris.withAppendedId(InboxProvider.getContentUri(context), id), values, null, null);
    }
}
