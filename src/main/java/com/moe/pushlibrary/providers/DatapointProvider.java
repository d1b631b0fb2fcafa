package com.moe.pushlibrary.providers;

import android.content.Context;
import android.net.Uri;

/**
 * How often each event was tracked, and when last.
 */
public class DatapointProvider extends MoEProvider {
    public DatapointProvider() {
        super("datapoints", "event TEXT UNIQUE, count INTEGER, last_time INTEGER");
    }

    public static Uri getContentUri(Context context) {
        return contentUri(context, "datapoints");
    }
}
