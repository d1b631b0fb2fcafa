/*
 * A two-valued flag; ReferralSdk.consentStatus starts at No.
 */
package com.cyveria.android;

public enum YesNo {	
	Yes,
	No
}
