// Stand-in for the Apsalar analytics SDK: sessions and events that send nothing.
package com.apsalar.sdk;

import android.content.Context;

public class Apsalar {
    public static void setFBAppId(String facebookAppId) {
    }

    public static void startSession(Context context, String apiKey, String secret) {
    }

    public static void event(String name, Object... args) {
    }
}
