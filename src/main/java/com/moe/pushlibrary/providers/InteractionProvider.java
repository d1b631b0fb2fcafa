/*
 * Table "interactions", which holds each event's JSON text in details, one row per event, ordered
 * by its autoincrement _id.
 */
package com.moe.pushlibrary.providers;

import android.content.Context;
import android.net.Uri;

/**
 * Tracked events waiting for upload.
 */
public class InteractionProvider extends MoEProvider {
    public InteractionProvider() {
        super("interactions", "details TEXT");
    }

    public static Uri getContentUri(Context context) {
        return contentUri(context, "interactions");
    }
}
