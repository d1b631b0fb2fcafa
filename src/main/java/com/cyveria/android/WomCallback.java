package com.cyveria.android;

/**
 * One-shot; cleared together with the stored referral info after delivery.
 */
public interface WomCallback {
	public void onWomResult(com.cyveria.wom.ReferralInfo info);
}
