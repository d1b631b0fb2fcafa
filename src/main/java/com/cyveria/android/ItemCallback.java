/*
 * Receives one CampaignBundle on each notifyItem call while it is registered.
 */
package com.cyveria.android;

public interface ItemCallback {
	public void onItem(CampaignBundle item);
}
