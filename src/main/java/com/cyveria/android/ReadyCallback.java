/*
 * Handed the shared ReferralSdk instance once; notifyReady then clears it.
 */
package com.cyveria.android;

public interface ReadyCallback {
	public void onReady(ReferralSdk sdk);
}
