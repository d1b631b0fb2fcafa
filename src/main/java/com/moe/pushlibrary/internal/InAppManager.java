/*
 * Single shared registry that maps activities to weakly held in-app callbacks, with entry points
 * to list pending in-app messages and to show one. handleCustomInApps looks up the callback
 * registered for the given activity and, if its shouldHandle returns true, shows the message
 * through the push helper. registerCallback must be called for that activity before
 * handleCustomInApps; otherwise nothing is shown.
 */
package com.moe.pushlibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.moe.pushlibrary.PushConstants;
import com.moe.pushlibrary.models.InAppMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class InAppManager {

	private static final boolean loggable = com.moe.pushlibrary.reflection.ConfigUtils.isDebugLogEnabled();
	/**
	 * Keyed by Activity.toString() and created lazily on first registration, so null means nothing
	 * has ever been registered.
	 */
	private HashMap<String, WeakReference<InAppCallback>> callbacks;

	private InAppManager() {
	}

	private static InAppManager instance;

	public static InAppManager getInstance() {
		if (instance == null) {
			instance = new InAppManager();
		}
		return instance;
	}

	/**
	 * Can be used to register custom handlers for handling In App notifications
	 */
	public void registerCallback(Activity activity, InAppCallback callback) {
		if (callback == null || activity == null) {
			throw new IllegalArgumentException("CustomCallback or activity is null.");
		}
		if (callbacks == null) {
			callbacks = new HashMap<String, WeakReference<InAppCallback>>();
		}
		if (loggable) {
			Log.d(PushConstants.TAG, "Registered Custom InApp Callback");
		}
		// A weak reference lets the callback be collected once nothing else holds it, and a second
		// registration for the same activity replaces the first.
		callbacks.put(activity.toString(), new WeakReference<InAppCallback>(callback));

	}

	/**
	 * Can be used to get a list of all pending in app notifications
	 */
	public ArrayList<InAppMessage> getInAppMessages(Context context) {
		return EventManager.getInstance(context).getInAppMessages(context);
	}

	public void unregisterCallback(Activity activity) {
		if (activity == null ) {
			throw new IllegalArgumentException("CustomCallback or activity is null.");
		}
		if (callbacks == null) {
			if (loggable) {
				Log.e(PushConstants.TAG, "Did not find any listeners to unregister");
			}
		} else {
			callbacks.remove(activity.toString());
		}
		if (loggable) {
			Log.d(PushConstants.TAG, "Unregistered Custom InApp Callback");
		}
	}

	/**
	 * Can be used to show an InApp Inbox Msg
	 */
	public void showInAppMessage(Context context, InAppMessage msg) {
		// A null message is ignored; otherwise the message's own nudge flag is passed to the
		// helper.
		if (msg != null) {
			PushConstants.getPushHelper(context).showInApp(msg, msg.isNudge());
		}
	}

	public void handleCustomInApps(InAppMessage msg, Activity activity) {
		if (callbacks == null) {
			if (loggable) {
				Log.e(PushConstants.TAG, "InAppManager:handleCustomInApps: No custom listeners found to handle this");
			}
		} else {
			if (activity != null) {
				WeakReference<InAppCallback> weakReference = callbacks.get(activity.toString());
				if (weakReference != null) {
					// Null once the callback has been garbage collected, in which case the message
					// is skipped without logging.
					InAppCallback cb = weakReference.get();
					if (cb != null) {
						if (cb.shouldHandle(msg)) {
							showInAppMessage(activity.getApplicationContext(), msg);
						}
					}
				}
			} else {
				if (loggable) {
					Log.e(PushConstants.TAG, "InAppManager:handleCustomInApps: Activity reference could not be found");
				}
			}
		}
	}

}
