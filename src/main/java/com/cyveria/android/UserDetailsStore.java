/*
 * Keeps each SDK value under a fixed key in one private SharedPreferences file, through thin
 * getters and setters over the read and write helpers. Each instance makes one Editor in its
 * constructor and reuses it for every write, while clearPreferences opens its own. Missing strings
 * read as null and missing booleans as false, except iscampaigndetailsready, which defaults to
 * true; launchescount defaults to 0. Per-campaign JSON lives under keys built from "appcampaign_"
 * plus the campaign id, so each campaign has its own entry that ApiResponseHandler adds and
 * removes.
 */
package com.cyveria.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persists SDK state in the private preferences file "cyveria_userdetails". Every setter
 * commits synchronously, so a value is on disk before the setter returns.
 */
public final class UserDetailsStore {
	private SharedPreferences prefs;
	/**
	 * Shared by every setter; because each write commits at once, no change waits in the editor
	 * between calls, and the boolean that commit returns is not checked.
	 */
	private SharedPreferences.Editor editor;

	// Constructor
	public UserDetailsStore(final Context context) {
		this.prefs = context.getSharedPreferences("cyveria_userdetails",
				Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}

	private String readString(final String key) {
		// Null for a key that was never set or was removed, so callers must handle null.
		return this.prefs.getString(key, null);
	}

	private boolean readBoolean(final String key) {
		// False when the key is absent.
		return this.prefs.getBoolean(key, false);
	}

	private void removeKey(final String key) {
		// Used where a key must disappear rather than hold an empty value.
		this.editor.remove(key);
		this.editor.commit();
	}

	/**
	 * Wipes every key in the named file, independent of any instance's editor. With
	 * "cyveria_userdetails" it resets everything this class stores.
	 */
	protected static void clearPreferences(final Context context,
			final String prefsFile) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				prefsFile, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	private void writeBoolean(final String key, boolean value) {
		this.editor.putBoolean(key, value);
		this.editor.commit();
	}

	private void writeString(final String key, String value) {
		// Passing a null value removes the key, as SharedPreferences does for a null string, which
		// is how setListOfCampaigns(null) and setRemindLaterCampaignDetails(null) clear their
		// entries.
		this.editor.putString(key, value);
		this.editor.commit();
	}

	public final String getOfferDescriptionColor() {
		return readString("offerdescriptioncolor");
	}

	protected final void setOfferDescriptionColor(final String color) {
		writeString("offerdescriptioncolor", color);
	}

	protected final void setClaimOnInstall(final String claim) {
		writeString("claimoninstall", claim);
	}

	public final boolean isBadgeShown() {
		// The badge flag lives under the key "image", shared with setBadgeShown, so both must use
		// the same key.
		return readBoolean("image");
	}

	protected final String getClaimOnInstall() {
		return readString("claimoninstall");
	}

	protected final void setSaveConversionInfo(final String conversions) {
		// The key is spelled "saveconversininfo"; changing it would leave values already on disk
		// unreadable.
		writeString("saveconversininfo", conversions);
	}

	protected final String getSaveConversionInfo() {
		return readString("saveconversininfo");
	}

	protected final void setUpdateUserInfo(final String userInfo) {
		writeString("updateuserinfo", userInfo);
	}

	protected final String getUpdateUserInfo() {
		return readString("updateuserinfo");
	}

	protected final void setQueuedReferrerKey(final String clicks) {
		writeString("queuedreferrerkey", clicks);
	}

	protected final String getQueuedReferrerKey() {
		return readString("queuedreferrerkey");
	}

	protected final void setSaveUserDetails(final String userDetails) {
		writeString("saveuserdetails", userDetails);
	}

	protected final String getSaveUserDetails() {
		return readString("saveuserdetails");
	}

	protected final void setOldSocialActions(final String socialActions) {
		writeString("oldsocialactions", socialActions);
	}

	public final String getOldSocialActions() {
		return readString("oldsocialactions");
	}

	protected final void setAdverId(final String adverid) {
		writeString("adverid", adverid);
	}

	protected final void setPushId(final String pushId) {
		writeString("pushid", pushId);
	}

	public final boolean isReferredUser() {
		// Key spelled "isreferrereduser", shared with setReferredUser; reads false until it is
		// set.
		return readBoolean("isreferrereduser");
	}

	public final String getAdverId() {
		return readString("adverid");
	}

	protected final void setUserEmailId(final String useremailid) {
		writeString("useremailid", useremailid);
	}

	public final String getPushId() {
		return readString("pushid");
	}

	protected final String getUserEmailId() {
		return readString("useremailid");
	}

	protected final String getUserKey() {
		return readString("userkey");
	}

	protected final void setLaunchesCount(final int launchescount) {
		// Writes an int through the shared editor, committed at once like the other setters.
		editor.putInt("launchescount", launchescount);
		editor.commit();
	}

	protected final void setUserKey(final String userKey) {
		writeString("userkey", userKey);
	}

	protected final void setAppCampaign(final String key, final String val) {
		// The key is "appcampaign_" plus the id, so id 42 gives "appcampaign_42"; getAppCampaign
		// and removeAppCampaign build the same key.
		writeString("appcampaign_" + key, val);
	}

	protected final void setExistingUser(final boolean value) {
		writeBoolean("isexistinguser", value);
	}

	protected final void setApiKey(final String apiKey) {
		writeString("apikey", apiKey);
	}

	protected final void setCampaignDetailsReady(final boolean value) {
		writeBoolean("iscampaigndetailsready", value);
	}

	public final boolean isExistingUser() {
		return readBoolean("isexistinguser");
	}

	protected final String getApiKey() {
		return readString("apikey");
	}

	protected final void setStatsId(final String id) {
		writeString("statsid", id);
	}

	protected final void setRiStatus(final boolean value) {
		// Read back by isRiStatus, which ApiResponseHandler falls back on when the server sends no
		// status.
		writeBoolean("ristatus", value);
	}

	protected final String getStatsId() {
		return readString("statsid");
	}

	protected final void setReferralCode(final String successfulRefferalcode) {
		writeString("referralcode", successfulRefferalcode);
	}

	public final void setBadgeShown(boolean value) {
		writeBoolean("image", value);
	}

	protected final void removeStatsId() {
		// Removes the key, so getStatsId returns null afterward.
		removeKey("statsid");
	}

	protected final void setListOfCampaigns(final String listofcampaigns) {
		// Holds the text of a JSON array of current campaigns; null removes the entry.
		writeString("listofcampaigns", listofcampaigns);
	}

	public final void setReferredUser(final boolean value) {
		writeBoolean("isreferrereduser", value);
	}

	protected final String getListOfCampaigns() {
		return readString("listofcampaigns");
	}

	protected final String getAppCampaign(final String campaignKey) {
		return readString("appcampaign_" + campaignKey);
	}

	protected final void removeAppCampaign(final String campaignKey) {
		removeKey("appcampaign_" + campaignKey);
	}

	protected final boolean isCampaignDetailsReady() {
		// Unlike the other booleans, this one defaults to true when never set.
		return this.prefs.getBoolean("iscampaigndetailsready", true);
	}

	protected final void setFirstLaunchDate(final String firstlaunchdate) {
		writeString("firstlaunchdate", firstlaunchdate);
	}

	protected final boolean isRiStatus() {
		return readBoolean("ristatus");
	}

	protected final String getFirstLaunchDate() {
		return readString("firstlaunchdate");
	}

	protected final void setLastCampaignCheckedDate(
			final String lastcampaignchecksdate) {
		writeString("lastcampaigncheckeddate", lastcampaignchecksdate);
	}

	protected final int getLaunchesCount() {
		// Zero before the first setLaunchesCount.
		return this.prefs.getInt("launchescount", 0);
	}

	protected final void setLastLaunchDate(final String lastlaunchdate) {
		writeString("lastlaunchdate", lastlaunchdate);
	}

	protected final String getLastCampaignCheckedDate() {
		return readString("lastcampaigncheckeddate");
	}

	protected final void setLocationDate(final String locationdate) {
		writeString("locationdate", locationdate);
	}

	protected final String getCouponsDistributed() {
		return readString("couponsdistributed");
	}

	protected final void setCampaignsPrevious(final String campaignsprevious) {
		writeString("campaignsprevious", campaignsprevious);
	}

	protected final String getLastLaunchDate() {
		return readString("lastlaunchdate");
	}

	protected final void setRemindLaterCampaignDetails(
			final String remindlatercampaigndetails) {
		// Holds entries of the form "id&days&timestamp" joined by ";", the layout
		// removeExpiredCampaigns parses.
		writeString("remindlatercampaigndetails", remindlatercampaigndetails);
	}

	protected final String getLocationDate() {
		return readString("locationdate");
	}

	protected final void setReferrerTitle(final String referrertitle) {
		writeString("referrertitle", referrertitle);
	}

	protected final String getCampaignsPrevious() {
		return readString("campaignsprevious");
	}

	protected final void setReferrerDesc(final String referrerdesc) {
		writeString("referrerdesc", referrerdesc);
	}

	protected final String getRemindLaterCampaignDetails() {
		return readString("remindlatercampaigndetails");
	}

	protected final void setReferrerImageUrl(final String referrerImageUrl) {
		// Only the url is kept here; the downloaded bitmap goes to ReferralSdk.referrerBitmap.
		writeString("referrerimageurl", referrerImageUrl);
	}

	public final String getReferrerTitle() {
		return readString("referrertitle");
	}

	public final void setRewardType(final String rewardType) {
		writeString("rewardtype", rewardType);
	}

	public final String getRewardType() {
		return readString("rewardtype");
	}

	protected final void setFriendReward(final String friendReward) {
		writeString("friendreward", friendReward);
	}

	public final String getFriendReward() {
		return readString("friendreward");
	}

	protected final void setFriendRewardUnit(final String friendrewardUnit) {
		writeString("friendrewardunit", friendrewardUnit);
	}

	public final String getFriendRewardUnit() {
		return readString("friendrewardunit");
	}

	protected final void setFriendIncentiveDesc(
			final String friendIncentiveDesc) {
		// saveReferrerDetails stores this value after URL decoding.
		writeString("friendincentivedesc", friendIncentiveDesc);
	}

	public final String getFriendRewardEvent() {
		return readString("friendrewardevent");
	}

	protected final void setFriendRewardEvent(final String friendRewardEvent) {
		writeString("friendrewardevent", friendRewardEvent);
	}

	public final String getReferrerCode() {
		return readString("referrercode");
	}

	protected final void setReferrerCode(final String referrerCode) {
		writeString("referrercode", referrerCode);
	}

	public final String getAppCustomShareUrl() {
		return readString("appcustomshareurl");
	}

	protected final void setAppCustomShareUrl(final String appCustomShareUrl) {
		writeString("appcustomshareurl", appCustomShareUrl);
	}

	public final String getWelcomeMessage() {
		return readString("welcomemessage");
	}

	protected final void setWelcomeMessage(final String welcomemessage) {
		writeString("welcomemessage", welcomemessage);
	}

	public final String getOfferTitleColor() {
		return readString("offertitlecolor");
	}

	protected final void setOfferTitleColor(final String color) {
		writeString("offertitlecolor", color);
	}

	public final String getCampaignBgColor() {
		return readString("campaignbgcolor");
	}

	protected final void setCampaignBgColor(final String color) {
		// saveReferrerDetails calls this only when the server sends a non-empty value other than
		// "null", so otherwise an earlier color remains.
		writeString("campaignbgcolor", color);
	}

}
