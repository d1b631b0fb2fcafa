/*
 * Receives a JSON object on each notifyJson call while it is registered.
 */
package com.cyveria.android;

import org.json.JSONObject;

public interface DataJsonCallback {
	public void onData(JSONObject data);
}
