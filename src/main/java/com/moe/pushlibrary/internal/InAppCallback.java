/*
 * Lets a registered handler decide whether an in-app message is shown.
 */
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.InAppMessage;

public interface InAppCallback {

	public boolean shouldHandle(InAppMessage msg);
	
}
