/*
 * Told once whether a click id update succeeded; ReferralSdk then clears it.
 */
package com.cyveria.android;

public interface ClickIdCallback {
	public void onClickIdUpdated(boolean success);
}
