package com.cyveria.android;

/**
 * One-shot: notifyCustomUrlResult clears it after the first call.
 */
public interface BoolCallback {
	public void onBool(boolean success);
}
