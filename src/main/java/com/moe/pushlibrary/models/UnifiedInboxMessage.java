/*
 * Plain holder for one inbox or chat message's stored values. The time field is filled only by
 * setTime, never from timestamp by itself.
 */
package com.moe.pushlibrary.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One message of the chat/inbox sync.
 */
public class UnifiedInboxMessage {
    public String msgId;
    public int messageType;
    public long timestamp;
    public String mediaId;
    public String mediaUrl;
    public String details;
    public String linkify;
    public long expiryTime;
    public String author;
    /** The message time as shown to the user. */
    public String time;

    public void setTime(long millis) {
        // Formats in the device's locale and time zone, e.g. "05 Mar, 14:07". A new formatter is
        // made on each call, so no SimpleDateFormat instance is shared between threads.
        time = new SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
