/*
 * Receives one boolean from notifyFlag, which then clears the callback.
 */
package com.cyveria.android;

public interface FlagCallback {
	public void onFlag(boolean success);
}
