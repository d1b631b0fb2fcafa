/*
 * Single-method callback that receives a JSON object response.
 */
package com.cyveria.android;

import org.json.JSONObject;

public interface JsonCallback {
    void onResponse(JSONObject response);
}
