package com.lorrevia.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide singleton around one request queue. Only the first getInstance context builds it.
 */
public class RequestManager {

    public static final String TAG = RequestManager.class.getSimpleName();
    private static RequestManager instance;
    private static Context mContext;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // mContext is static, so setContext replaces it for every caller. It holds the
        // application context, so no activity is kept alive by it.
        mContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {

        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Uses the application context, so the queue does not keep an activity alive.
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {

        req.setTag((Object) tag);
        req.setShouldCache(false);
        // Each request gets a 10 s timeout and is never retried.
        req.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, // 10 seconds
                0, // 0 retries = no retry
                1f)); // backoff multiplier

        // When offline, the request is not queued; its error listener gets a NoConnectionError on
        // the main thread, as for a queued request that cannot connect.
        if (AppUtils.isNetworkConnected(mContext))
            getRequestQueue().add(req);
        else
            new ExecutorDelivery(new Handler(Looper.getMainLooper())).postError(req, new NoConnectionError());
    }

    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Returns "" when there is no cache entry. Bytes are decoded with the platform default
     * charset.
     */
    public String getCachedString(String url) {
        String str;
        Cache.Entry cacheObj = getRequestQueue().getCache().get(url);
        if (cacheObj != null) {
            str = new String(cacheObj.data);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Only the entry's data is set, from the body's default-charset bytes.
     */
    public void putCachedString(String url, String body) {
        Cache.Entry cacheObj = new Cache.Entry();
        cacheObj.data = body.getBytes();
        getRequestQueue().getCache().put(url, cacheObj);
    }
}
