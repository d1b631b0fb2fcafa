/*
 * Holds the SDK's process-wide static state: user and app keys, location, email, referral info,
 * the social actions JSON and the current campaign. getUserKey and getAppKey load identity from
 * UserDetailsStore through CampaignLauncher.appContext when their field is null. loadIdentity also
 * sets statsId and the campaign list, which their getters return without loading, so those stay
 * null until something triggers a load. saveConversion sends a conversion event asynchronously
 * through ApiClient.
 */
package com.cyveria.android;

import android.content.Context;
import android.text.TextUtils;

import com.cyveria.wom.ReferralInfo;

import org.json.JSONObject;

// State variables for currently running campaign and configuration.
public class CampaignState {
    private static String userKey, appKey;
    private static String address, street, state, city;
    private static String country, userEmail, profileImage, listOfCampaigns, userIdInStore;
    private static ReferralInfo referralInfo;
    private static String userName, statsId;
    private static JSONObject socialActionsJson;
    static ReferralData currentCampaign;

    protected static void setUserKey (String userKey) {
        CampaignState.userKey = userKey;
    }

    public static void setSocialActionsJson (JSONObject object) {
        socialActionsJson = object;
    }

    /**
     * If the store also has no key, the field stays null and every call reads the store again.
     */
    public static String getUserKey() {
        if (userKey == null)
            loadIdentity(CampaignLauncher.appContext);
        return userKey;
    }

    public static String getAppKey() {
        if (appKey == null)
            loadIdentity(CampaignLauncher.appContext);
        return appKey;
    }

    public static String getStatsId() {
        return statsId;
    }

    public static JSONObject getSocialActionsJson() {
        return socialActionsJson;
    }

    public static String getListOfCampaigns() {
        return listOfCampaigns;
    }

    public static String getAddress() {
        return address;
    }

    public static String getStreet() {
        return street;
    }

    public static String getCity() {
        return city;
    }

    public static String getState() {
        return state;
    }

    public static String getCountry() {
        return country;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserIdInStore() {
        return userIdInStore;
    }

    public static String getProfileImage() {
        return profileImage;
    }

    public static void setCurrentCampaign (ReferralData campaign) {
        currentCampaign = campaign;
    }
    public static ReferralData getCurrentCampaign() {
        return currentCampaign;
    }

    protected static void saveConversion (String eventName, String transactionValue, String transactionUnit, JSONObject data) {
        // A null or empty data object is sent as a null payload, not as "{}".
        String payload = data == null || data.length() == 0 ? null : data.toString();
        // The values go in the fixed order event name, transaction value, transaction unit, payload.
        new ApiClient(CampaignLauncher.appContext).executeAsync(ApiEndpoint.SaveConversionEvent, new String[] {eventName, transactionValue, transactionUnit, payload});
    }
    /**
     * The parameter order is address, city, state, country, street, and it differs from the order
     * the fields are declared in.
     */
    protected static void setLocationDetails (String address, String city, String state,
                                    String country, String street) {
        CampaignState.address = address;
        CampaignState.city = city;
        CampaignState.state = state;
        CampaignState.country = country;
        CampaignState.street = street;
    }

    /**
     * Reads user key, app key, stats id and campaign list together. If a read fails midway, the fields
     * already read stay set.
     */
    protected static void loadIdentity(Context context) {
        // A new UserDetailsStore is created on each call. When the store has no value, the field
        // is set to whatever it returns, so an earlier value is not kept.
        try {
            UserDetailsStore store = new UserDetailsStore(context);
            userKey = store.getUserKey();
            appKey = store.getApiKey();
            statsId = store.getStatsId();
            listOfCampaigns = store.getListOfCampaigns();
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

    public static void setUserEmail(String userEmail) {
        // A null or empty email keeps the current one, so a blank value never clears it. A
        // non-empty email is also stored when the launcher context exists.
        if (TextUtils.isEmpty(userEmail)) userEmail = CampaignState.userEmail;
        CampaignState.userEmail = userEmail;
        if (!TextUtils.isEmpty(userEmail) && CampaignLauncher.appContext != null)
            new UserDetailsStore(CampaignLauncher.appContext).setUserEmailId(CampaignState.userEmail);
    }
}
