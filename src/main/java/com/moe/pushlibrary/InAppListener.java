/*
 * The callback PushController uses to put an in-app message on screen, implemented by
 * InAppRenderer.
 */
package com.moe.pushlibrary;

import com.moe.pushlibrary.models.InAppMessage;

/**
 * Shows an in-app message; append is handed on to PushController.trackInAppShown.
 */
public interface InAppListener {
    void showInApp(InAppMessage message, boolean append);
}
