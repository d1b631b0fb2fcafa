/*
 * Receives a JSON response from notifyInfo and stays registered afterwards.
 */
package com.cyveria.android;

import org.json.JSONObject;

public interface InfoJsonCallback {
	public void onInfo(JSONObject response);
}
