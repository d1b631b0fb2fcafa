/*
 * Lets PushController read and replace the context it binds and sends with.
 */
package com.moe.pushlibrary;

import android.content.Context;

/**
 * Hands PushController the context it binds and sends with.
 */
public interface ContextProvider {
    Context getContext();

    void setContext(Context context);
}
