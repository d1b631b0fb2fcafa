/*
 * Receives JSON from notifyData and stays registered after each delivery.
 */
package com.cyveria.android;

import org.json.JSONObject;

public interface ResponseJsonCallback {
	public void onResponse(JSONObject response);
}
