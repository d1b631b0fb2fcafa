/*
 * Receives a success flag and a ShareItem list once; notifyList then clears it.
 */
package com.cyveria.android;

import java.util.List;

public interface ListCallback {
	public void onList(boolean success, List<ShareItem> items);
}
