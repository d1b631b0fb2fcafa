package com.cyveria.android;

import android.content.Context;
import android.text.TextUtils;

import com.cyveria.wom.ReferralInfo;

import org.json.JSONObject;

// State variables for currently running campaign and configuration.
public class CampaignState {
    private static String apiKey, deviceId;
    private static String shareText, shareSubject, shareImageUrl, shareUrl;
    private static String shareTitle, referralCode, appName, storeUrl, storeName;
    private static ReferralInfo referralInfo;
    private static String rewardText, referrerId;
    private static JSONObject campaignJson;
    static ReferralData currentCampaign;

    protected static void setApiKey (String userKey) {
        apiKey = userKey;
    }

    public static void setCampaignJson (JSONObject object) {
        campaignJson = object;
    }

    public static String getApiKey() {
        // The identity is loaded on first use. If the store has no key this stays null and every
        // call reloads.
        if (apiKey == null)
            loadIdentity(CampaignLauncher.appContext);
        return apiKey;
    }

    public static String getDeviceId() {
        if (deviceId == null)
            loadIdentity(CampaignLauncher.appContext);
        return deviceId;
    }

    public static String getReferrerId() {
        return referrerId;
    }

    public static JSONObject getCampaignJson() {
        return campaignJson;
    }

    public static String getStoreUrl() {
        return storeUrl;
    }

    public static String getShareText() {
        return shareText;
    }

    public static String getShareSubject() {
        return shareSubject;
    }

    public static String getShareUrl() {
        return shareUrl;
    }

    public static String getShareImageUrl() {
        return shareImageUrl;
    }

    public static String getShareTitle() {
        return shareTitle;
    }

    public static String getReferralCode() {
        return referralCode;
    }

    public static String getRewardText() {
        return rewardText;
    }

    public static String getStoreName() {
        return storeName;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setCurrentCampaign (ReferralData campaign) {
        currentCampaign = campaign;
    }
    public static ReferralData getCurrentCampaign() {
        return currentCampaign;
    }

    protected static void saveConversion (String name, String type, String source, JSONObject data) {
        // A null or empty data object is sent as a null payload, not "{}".
        String payload = data == null || data.length() == 0 ? null : data.toString();
        // The values go in the fixed order name, type, source, payload.
        new ApiClient(CampaignLauncher.appContext).executeAsync(ApiEndpoint.SaveConversionEvent, new String[] {name, type, source, payload});
    }
    protected static void setShareDetails (String userShareCode, String socialActionUrl, String imageUrl,
                                    String offerText, String campaignName) {
        shareText = userShareCode;
        shareUrl = socialActionUrl;
        shareImageUrl = imageUrl;
        shareTitle = offerText;
        shareSubject = campaignName;
    }

    /**
     * Reads key, device id, referrer id and store URL together. If a read fails midway, the fields
     * already read stay set.
     */
    protected static void loadIdentity(Context context) {
        try {
            UserDetailsStore store = new UserDetailsStore(context);
            apiKey = store.getUserKey();
            deviceId = store.getApiKey();
            referrerId = store.getStatsId();
            storeUrl = store.getListOfCampaigns();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ReferralInfo getReferralInfo() {
        return referralInfo;
    }

    public static void setReferralInfo(ReferralInfo referralInfo) {
        CampaignState.referralInfo = referralInfo;
    }

    public static void setReferralCode(String referralCode) {
        // A null or empty code keeps the current one, so a blank value never clears it. A
        // non-empty code is also stored when the launcher context exists.
        if (TextUtils.isEmpty(referralCode)) referralCode = CampaignState.referralCode;
        CampaignState.referralCode = referralCode;
        if (!TextUtils.isEmpty(referralCode) && CampaignLauncher.appContext != null)
            new UserDetailsStore(CampaignLauncher.appContext).setUserEmailId(CampaignState.referralCode);
    }
}
