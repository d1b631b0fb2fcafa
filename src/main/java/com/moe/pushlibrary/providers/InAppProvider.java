/*
 * Table "inapps", keyed by a UNIQUE campaign_id. show_count and clicked start at 0 when an insert
 * leaves them out, and getContentUri gives the URI to pass to a ContentResolver.
 */
package com.moe.pushlibrary.providers;

import android.content.Context;
import android.net.Uri;

/**
 * In-app campaigns synced from the push service, with how often each was shown and whether it was clicked.
 */
public class InAppProvider extends MoEProvider {
    public InAppProvider() {
        super("inapps", "campaign_id TEXT UNIQUE, type INTEGER, payload TEXT, content TEXT, max_times INTEGER, delay INTEGER, show_count INTEGER DEFAULT 0, clicked INTEGER DEFAULT 0, gtime INTEGER, ttl INTEGER");
    }

    public static Uri getContentUri(Context context) {
        return contentUri(context, "inapps");
    }
}
