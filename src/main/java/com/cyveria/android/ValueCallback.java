/*
 * A single-method callback that receives one string value per call.
 */
package com.cyveria.android;

public interface ValueCallback {
	public void onValue(String value);
}
