/*
 * Turns every Volley error into a string for MessageListener.onSuccess2, so callers receive
 * failures through the same method as bodies. They get the server's error body when there is one,
 * and a built envelope otherwise.
 */
package com.lorrevia.android.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorrevia.android.callbacks.MessageListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a failed request's body to the caller's onSuccess2. Without a body (timeout, no
 * connection, "loginagain") it hands an envelope {"status","error":true,"userMessage"} instead.
 */
public class ErrorListener implements Response.ErrorListener {
    private final MessageListener listener;

    public ErrorListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // An empty body counts as none and falls through to the envelope.
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                // Decodes with the charset from the response headers, defaulting to UTF-8; return
                // then skips the envelope.
                listener.onSuccess2(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return;
            } catch (UnsupportedEncodingException e) {
                // An unknown charset also falls through to the built envelope.
                e.printStackTrace();
            }
        }
        JSONObject envelope = new JSONObject();
        try {
            // An AuthFailureError without a response is AuthJsonRequest's "loginagain": a 401.
            envelope.put("status", response != null ? response.statusCode : (error instanceof AuthFailureError ? 401 : 0));
            envelope.put("error", true);
            envelope.put("userMessage", error.getMessage() != null ? error.getMessage() : "Unable to reach the server");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a put failed, in which case the envelope lacks that key.
        listener.onSuccess2(envelope.toString());
    }
}
