/*
 * Checks only that the key is present, whatever its value. A null bundle counts as not coming from
 * the library.
 */
package com.moengage.push;

import android.os.Bundle;

/**
 * Tells the library's push payloads from the app's own: they carry the library's gcm_campaign_id.
 */
public final class MoEngageNotificationUtils {
    public static boolean isFromMoEngagePlatform(Bundle extras) {
        return extras != null && extras.containsKey("gcm_campaign_id");
    }
}
