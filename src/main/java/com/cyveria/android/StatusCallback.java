/*
 * Gets a success flag and a message from notifyStatus; it stays registered afterwards.
 */
package com.cyveria.android;

public interface StatusCallback {
	public void onStatus(boolean success, String status);
}
