/*
 * Exposes the SDK's public entry points as static methods and keeps their state in static fields,
 * so every caller shares one set of values. Calls such as trackClick, initializeForActivity and
 * setReadyListener store a callback and hand the work to CampaignLauncher. When results come back,
 * the protected notify and dispatch methods invoke the stored callback. The ready, click id,
 * custom URL, list, flag, result and WOM callbacks are nulled after they fire, while the others
 * stay registered. The two result dispatchers post to the current activity's UI thread and do
 * nothing when no activity is set.
 */
package com.cyveria.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class ReferralSdk extends EmptyMarker {
	
	public static String installReferrer = null;
	public static StatusCallback statusCallback;
	public static String productName = null;
	public static String sessionToken = null;
	public static String appKey = null;
	public static String storeName = null;
	public static YesNo consentStatus = YesNo.No;
	
	public static Bitmap campaignBitmap = null;
	public static Bitmap storeBitmap = null;
	public static Bitmap campaignImageBitmap = null;
	public static Bitmap bannerBitmap = null;
	public static Bitmap referrerBitmap = null;
	protected static String deepLinkUrl = null;
	protected static String referralCode = null;
	public static String twitterImagePath = null;
	public static String clickId = null;
	
	public static long retryDelayMillis = 100;
	
	public static ClickIdCallback clickIdCallback;
	private static RewardStatusCallback rewardCallback;
	private static ReadyCallback readyCallback;
	private static StringCallback stringCallback;
	private static ListCallback listCallback;
	private static JsonCallback trackingCallback;
	private static InfoJsonCallback infoCallback;
	private static BoolCallback boolCallback;
	protected static DataJsonCallback jsonCallback;
	private static ResponseJsonCallback dataCallback;
	public static FlagCallback flagCallback;
	private static ItemCallback itemCallback;
	private static String storedValue = null;
	/**
	 * This shared instance is passed to ReadyCallback; its instance methods read
	 * CampaignLauncher.appContext rather than any fields of their own.
	 */
	private static ReferralSdk instance = new ReferralSdk();
	private static WomCallback womCallback;
	
	public static ResultCallback primaryCallback;
	public static ResultCallback secondaryCallback;
	public static ResultCallback fallbackCallback;
	
	/**
	 * notifyReward clears this only when a reward callback is registered.
	 */
	protected static boolean pendingReward = false;
	
	
	public static void initialize(Context context) {
		CampaignLauncher.init(context, null);
	}

	/**
	 * Reads the avclk parameter of a URL-encoded referrer. For example, "avclk=abc-XYZ&x=1" is
	 * decoded and split on "&" and "=", and then "abc-XYZ" is split on "-". "abc" becomes the
	 * click id, which is stored and sent through trackClick, and "XYZ" becomes the referral code.
	 * The method returns early on null, empty or undecodable input, and it swallows any later
	 * exception, so a malformed parameter silently ends the parse.
	 */
	public static void handleReferrer(Context context, String referrer) {
		if (referrer == null || referrer.length() == 0) {
			return;
		}
		String decodedReferrer;
		try {
			decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
		}
		catch (UnsupportedEncodingException ignore) {
			return;
		}
		try {
			String[] params = decodedReferrer.split("&");
			for (String param : params) {
	            // A parameter with no "=" becomes a name with an empty value; text after a second
	            // "=" is dropped, so "a=b=c" gives the value "b".
	            String name = param.split("=")[0];
	            String value = param.split("=").length > 1 ? param.split("=")[1] : "";
	            if (name.equals("avclk") && !TextUtils.isEmpty(value)) {
	            	String[] values = value.trim().split("-");
	            	// A value made only of dashes, such as "-", splits into an empty array, so
	            	// this guard skips it.
	            	if(values.length > 0) {
	            		if (!TextUtils.isEmpty((values[0]))) {
	            			// The click id is kept in memory and saved as the stats id before the
	            			// server call is made.
	            			clickId = values[0].trim();
	            			new UserDetailsStore(context).setStatsId(values[0].trim());
	            			Log.i("ReferralSDK : ", "AV Received Referrer " + decodedReferrer);
	            			Log.i("ReferralSDK : ", "AV Received ClickID " + clickId);
	            			// Registers a callback that only logs; because trackClick holds just
	            			// one callback, this replaces any callback still waiting.
	            			trackClick(values[0], new ClickIdCallback() {
								@Override
								public void onClickIdUpdated(boolean success) {
									try {
										if(success) {
											Log.i("ReferralSDK : ", "AV Updated ClickID");
										}
									} catch (Exception ignore) {}
								}
							});
	            		}
		            	// The referral code is read even when the click id part is empty: "-XYZ"
		            	// splits into "" and "XYZ".
		            	if (values.length > 1 && !TextUtils.isEmpty(values[1])) {
		            		new UserDetailsStore(context).setReferralCode(values[1].trim());
		            		Log.i("ReferralSDK : ", "AV Received ReferralCode " + values[1]);
		            	}
	            	}
	            }
			}
		}
		catch (Exception ignore) {}
	}

	public static void setDeepLinkUrl(String deepLinkUrl) {
		ReferralSdk.deepLinkUrl = deepLinkUrl;
	}

	/**
	 * Sets CampaignParser.initialized before opening the campaign by the constant's name, for
	 * example "Word_of_Mouth"; dispatchSecondaryResult later fires the fallback callback once.
	 */
	public static void initWithName(Activity activity, CampaignType campaignType, ResultCallback fallbackCallback) {
		ReferralSdk.fallbackCallback = fallbackCallback;
		CampaignParser.initialized = true;
		CampaignLauncher.openCampaign(activity, campaignType.name());
	}

	/**
	 * The first caller fills primaryCallback. While that is still set, each later call overwrites
	 * secondaryCallback, so at most two results wait and a third call replaces the second.
	 */
	public static void initializeForActivity(Activity activity, CampaignType campaignType, ResultCallback callback) {
		if(ReferralSdk.primaryCallback == null)
			ReferralSdk.primaryCallback = callback;
		else
			ReferralSdk.secondaryCallback = callback;
		CampaignLauncher.showLaunchBar(activity, campaignType);
	}
	
	public static void recordClick(String campaignId) {
		CampaignLauncher.recordImpressionsClicks(campaignId);
	}

	/**
	 * Only one click id callback is held, so a second call before notifyClickId replaces the
	 * first, and the first then never fires.
	 */
	public static void trackClick(String clickId, final ClickIdCallback callback) {
		ReferralSdk.clickIdCallback = callback;
		CampaignLauncher.updateReferrerKey(clickId);
	}
	
	public static void logEvent(String eventType, String quantity, String currency) {	
		CampaignState.saveConversion(eventType, quantity, currency, null);
	}

	/**
	 * Fires at once when a user key exists, or when no request is in flight. Otherwise the callback
	 * waits for a later notifyReady.
	 */
	public static void setReadyListener(Context context, ReadyCallback readyCallback) {
		// appContext must be set first, because instance.getUserKey below reads it.
		CampaignLauncher.appContext = context;
		ReferralSdk.readyCallback = readyCallback;
		if (!TextUtils.isEmpty(CampaignState.getUserKey()) || !TextUtils.isEmpty(instance.getUserKey()) || !ApiResponseHandler.requestInFlight)
			notifyReady();
	}

	/**
	 * Returns false when no app context is set or when the store throws.
	 */
	public boolean isReferredUser() {
		try {
			if(CampaignLauncher.appContext != null) {
				return new UserDetailsStore(CampaignLauncher.appContext).isReferredUser();
			}
		} catch (Exception ignore) {}
		return false;
	}

	/**
	 * Returns null instead of throwing when the context is missing or the store fails.
	 */
	public String getUserKey() {
		try {
			if(CampaignLauncher.appContext != null) {
				return new UserDetailsStore(CampaignLauncher.appContext).getUserKey();
			}
		} catch (Exception ignore) {}
		return null;
	}
	
	/**
	 * Prefers the stored email and falls back to the device account lookup; returns null for a
	 * null context.
	 */
	public static String getUserEmail(Context context) {
		String userEmail = null;
		if (context != null) {
			UserDetailsStore store = new UserDetailsStore(context);
			userEmail = store.getUserEmailId();
			if (TextUtils.isEmpty(userEmail)) {
				userEmail = SdkUtils.getEmail(context);
			}
		}
		return userEmail;
	}

	/**
	 * readyCallback is cleared even when it was already null, so each listener fires at most once.
	 */
	protected static void notifyReady() {
		if (readyCallback != null)
			readyCallback.onReady(instance);
		readyCallback = null;
	}

	protected static void notifyClickId(boolean success) {
		if (clickIdCallback != null) {
			clickIdCallback.onClickIdUpdated(success);
			clickIdCallback = null;
		}
	}

	/**
	 * The item, tracking, data, info, string, JSON and status callbacks below are not cleared, so
	 * they fire on every notify.
	 */
	protected static void notifyItem(CampaignBundle campaignBundle) {
		if (itemCallback != null)
			itemCallback.onItem(campaignBundle);
	}

	public static void notifyTracking(JSONObject json) {
		if (trackingCallback != null)
			trackingCallback.onResponse(json);
	}

	protected static void notifyData(JSONObject json) {
		if (dataCallback != null)
			dataCallback.onResponse(json);
	}

	protected static void notifyInfo(JSONObject json) {
		if (infoCallback != null)
			infoCallback.onInfo(json);
	}
	
	protected static void notifyCustomUrlResult(boolean success) {
		if (boolCallback != null) {
			boolCallback.onBool(success);
			boolCallback = null;
		}
	}

	/**
	 * Clears pendingReward but keeps rewardCallback, which may fire again; with no callback, the
	 * flag is left as it was.
	 */
	protected static void notifyReward(boolean success, String message) {
		if (rewardCallback != null) {
			rewardCallback.onRewardStatus(success, message);
			pendingReward = false;
		}
	}

	protected static void notifyList(boolean success, List<ShareItem> items) {
		if (listCallback != null) {
			listCallback.onList(success, items);
			listCallback = null;
		}
	}

	protected static void notifyStringCallback(String string) {
		if (stringCallback != null)
			stringCallback.onString(string);
	}

	protected static void notifyJson(JSONObject json) {
		if (jsonCallback != null)
			jsonCallback.onData(json);
	}

	protected static void notifyStatus(boolean success, String message) {
		if (statusCallback != null)
			statusCallback.onStatus(success, message);
	}

	protected static void notifyFlag(boolean flag) {
		if (flagCallback != null) {
			flagCallback.onFlag(flag);
			flagCallback = null;
		}
	}
	
	/**
	 * Runs the primary callback and then the secondary, each once; with no current activity, the
	 * result is dropped and both callbacks stay held.
	 */
	protected static void dispatchResult(final ReferralData referralData) {
		try {
			if(CampaignLauncher.currentActivity != null)
				CampaignLauncher.currentActivity.runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	if(ReferralSdk.primaryCallback != null) {
		                		ReferralSdk.primaryCallback.onResult(referralData);
		                		ReferralSdk.primaryCallback = null;
		                	}
		                	if(ReferralSdk.secondaryCallback != null) {
		                		ReferralSdk.secondaryCallback.onResult(referralData);
		                		ReferralSdk.secondaryCallback = null;
		                	}
		                }
		            });
		} catch (Exception ignore) {}
		
	}
	
	/**
	 * Runs on the caller's thread. If the callback throws, the exception is printed and both the
	 * callback and the referral info stay set.
	 */
	public static void notifyWomResult(com.cyveria.wom.ReferralInfo referralInfo) {
		try {
			if(womCallback != null) {
				womCallback.onWomResult(referralInfo);
				womCallback = null;
				// The referral info is reset only after a callback received the result.
				CampaignState.setReferralInfo(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fires only fallbackCallback, on the UI thread; nothing happens when there is no current
	 * activity.
	 */
	protected static void dispatchSecondaryResult(final ReferralData referralData) {
		try {
			if(CampaignLauncher.currentActivity != null)
				CampaignLauncher.currentActivity.runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	if(ReferralSdk.fallbackCallback != null) {
		                		ReferralSdk.fallbackCallback.onResult(referralData);
		                		ReferralSdk.fallbackCallback = null;
		                		// Counts toward the campaign only when a fallback callback was
		                		// present and a campaign was found.
		                		if (referralData != null)
		                			CampaignLauncher.incrementCampaignCount(referralData.campaignId, false);
		                	}
		                }
		            });
		} catch (Exception ignore) {}
	}
}
