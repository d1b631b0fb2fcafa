/*
 * Receives ReferralData on the UI thread; ReferralSdk clears it after that call.
 */
package com.cyveria.android;

public interface ResultCallback {
	public void onResult(ReferralData referralData);
}
