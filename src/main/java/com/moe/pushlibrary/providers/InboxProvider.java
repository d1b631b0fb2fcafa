/*
 * Table "inbox" with one row per message. msg_id is not UNIQUE, so the same id can be stored
 * twice, and msgclicked stays 0 until an update sets it.
 */
package com.moe.pushlibrary.providers;

import android.content.Context;
import android.net.Uri;

/**
 * Inbox/chat messages; msgclicked is set when one is opened.
 */
public class InboxProvider extends MoEProvider {
    public InboxProvider() {
        super("inbox", "msg_id TEXT, msg_type INTEGER, author TEXT, details TEXT, media_id TEXT, media_url TEXT, linkify TEXT, timestamp INTEGER, expiry INTEGER, msgclicked INTEGER DEFAULT 0");
    }

    public static Uri getContentUri(Context context) {
        return contentUri(context, "inbox");
    }
}
