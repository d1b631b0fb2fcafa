// Stand-in for the AppsFlyer SDK's AppsFlyerLib: tracking calls that send nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    public static void sendTracking(Context context) {
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
    }
}
