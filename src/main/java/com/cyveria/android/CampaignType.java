/*
 * A single campaign kind; the constructor's int is accepted but never stored.
 */
package com.cyveria.android;

public enum CampaignType {	
	
	Word_of_Mouth(0);
	
	CampaignType(int value) {}
}
