/*
 * Gets a success flag and a message from notifyReward; it stays registered.
 */
package com.cyveria.android;

public interface RewardStatusCallback {
	public void onRewardStatus(boolean success, String status);
}
