/*
 * Static access to the library's shared state and singletons. It exposes the log tag, the
 * started-activity counter and shortcuts to MoEHelper and its renderer.
 */
package com.moe.pushlibrary;

import android.content.Context;

/**
 * Library-wide constants and state: the log tag and the count of started activities.
 */
public final class PushConstants {
    public static String TAG = "MoEPush";
    /** Activities started and not yet stopped, kept by MoEHelper.onStart/onStop. */
    public static int activityCount = 0;

    /**
     * Foreground means at least one started activity. For example, after two onStart calls and one
     * onStop the count is 1, which counts as foreground.
     */
    public static boolean isAppForeground() {
        return activityCount > 0;
    }

    public static MoEHelper getInstance(Context context) {
        return MoEHelper.getInstance(context);
    }

    public static InAppListener getPushHelper(Context context) {
        // The renderer is handed out through its InAppListener interface.
        return MoEHelper.getInstance(context).renderer;
    }
}
