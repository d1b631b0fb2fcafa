// Stand-in for the Flurry analytics SDK's FlurryAgent: accepts settings, sessions and events, sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static void init(Context context, String apiKey) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void setLogLevel(int level) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void setVersionName(String versionName) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void onPageView() {
    }
}
