package com.lorrevia.android.util;

import android.content.Context;

import com.android.volley.d_2;
import com.android.volley.m;
import com.android.volley.o;

/**
 * Process-wide singleton around one request queue. Only the first getInstance context builds it.
 */
public class RequestManager {

    public static final String TAG = RequestManager.class.getSimpleName();
    private static RequestManager instance;
    private static Context mContext;
    private o requestQueue;

    private RequestManager(Context context) {
        // mContext is static, so setContext replaces it for every caller.
        mContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {

        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            // Uses the application context, so the queue does not keep an activity alive.
            requestQueue = com.android.volley.e.o.a(mContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(m<T> req, String tag) {

        req.a((Object) tag);
        req.a(false);
        // Each request gets a 10 s timeout and is never retried.
        req.a(new d_2(
                10 * 1000, // 10 seconds
                0, // 0 retries = no retry
                1f)); // backoff multiplier

        // When offline, the request is dropped without being queued.
        if (AppUtils.isNetworkConnected(mContext))
            getRequestQueue().a(req);
    }

    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.a(tag);
        }
    }

    /**
     * Returns "" when there is no cache entry. Bytes are decoded with the platform default
     * charset.
     */
    public String getCachedString(String url) {
        String str;
        com.android.volley.b_2 cacheObj = getRequestQueue().d().a(url);
        if (cacheObj != null) {
            str = new String(cacheObj.a);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Only the entry's data is set, from the body's default-charset bytes.
     */
    public void putCachedString(String url, String body) {
        com.android.volley.b_2 cacheObj = new com.android.volley.b_2();
        cacheObj.a = body.getBytes();
        getRequestQueue().d().a(url, cacheObj);
    }
}
