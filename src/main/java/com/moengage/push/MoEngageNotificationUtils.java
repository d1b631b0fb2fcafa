package com.moengage.push;

import android.os.Bundle;

/**
 * Tells the library's push payloads from the app's own: they carry push_from = "moengage".
 */
public final class MoEngageNotificationUtils {
    public static boolean isFromMoEngagePlatform(Bundle extras) {
        return extras != null && "moengage".equals(extras.getString("push_from"));
    }
}
