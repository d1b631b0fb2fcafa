/*
 * Receives each string passed to notifyStringCallback while it is registered.
 */
package com.cyveria.android;

public interface StringCallback {
	public void onString(String string);
}
