/*
 * Declares a two-way result callback, and AppUtils.registerPushToken passes one on to
 * AuthApi.launch.
 */
package com.lorrevia.android.callbacks;

public interface MessageListener {
    void onSuccess2(String message);
    void onError2(String message);
}
