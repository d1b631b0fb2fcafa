/*
 * Fluent builder for the JSONObject that becomes an event's attributes. The same object is
 * returned by build each time.
 */
package com.moe.pushlibrary;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an event's attributes; dates go in as epoch milliseconds.
 */
public class PayloadBuilder {
    private final JSONObject attributes = new JSONObject();

    /**
     * A value JSONObject rejects is logged and skipped, and the chain goes on with the remaining
     * attributes.
     */
    public PayloadBuilder putAttribute(String key, Object value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            Log.e(PushConstants.TAG, "PayloadBuilder:putAttribute", e);
        }
        return this;
    }

    public PayloadBuilder putAttribute(String key, Date value) {
        // Dates are stored as getTime(), so a Date of one second past the epoch becomes the number
        // 1000.
        return putAttribute(key, value.getTime());
    }

    public JSONObject build() {
        return attributes;
    }
}
