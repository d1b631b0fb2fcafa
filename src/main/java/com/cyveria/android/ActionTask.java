/*
 * Runs one SDK network action off the main thread and delivers its result to listeners on the main
 * thread. The action comes from the ApiEndpoint given to the constructor. doInBackground picks the
 * call by that action and keeps either a raw string response or a typed result in fields, and
 * onPostExecute reads them afterward. Actions chain through api.executeAsync: GetUser leads to
 * GetUserCampaigns, which starts a flush of queued offline data and any queued install claim, and
 * most other actions also end by starting that flush. The static
 * ApiResponseHandler.requestInFlight flag is set while registration and the campaign fetch run,
 * and is cleared when they end.
 */
package com.cyveria.android;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.cyveria.wom.ShareHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task instance runs a single action. Fields written in doInBackground are read in
 * onPostExecute, which AsyncTask runs on the main thread after the background work has returned.
 */
final class ActionTask extends AsyncTask<String, Void, String> {
    /**
     * Used only for ReedemReward and may be null, which is checked before use.
     */
    private RedeemCallback callback;
    /**
     * Set only by SaveConversionEvent, so that onPostExecute can test whether the event was a
     * Signup.
     */
    private String conversionEventName;
    /**
     * Typed results for getusercoupons, getUserRewardDetails and GetUserData. Each stays null if
     * its action did not run or the call returned null.
     */
    private List<ShareItem> userCoupons;
    private JSONObject rewardDetails;
    private CampaignBundle userData;
    private ApiClient api;
    private ApiEndpoint action;
    /**
     * Non-null only when PostOldSocialActions reached the conversion queue. A null value makes
     * onPostExecute skip the replayed tracking notifications.
     */
    private ArrayList<String> savedResponses;

    /**
     * Arguments go later through execute(), and their positions depend on the action:
     * RecordImpressionsClicks reads three, SaveConversionEvent four, most others one.
     */
    ActionTask(ApiClient api, ApiEndpoint action, RedeemCallback callback) {
        this.api = api;
        this.action = action;
        this.callback = callback;
    }

    @Override
    protected final String doInBackground(String... params) {
        String response = null;
        try {
            if (action.equals(ApiEndpoint.GetUser)) {
                // The flag stays true when registration proceeds, and onPostExecute decides
                // whether to clear it. It is cleared here only when there is nothing to register.
                ApiResponseHandler.requestInFlight = true;
                if (api.checkRegistration()) {
                    response = api.registerUser();
                } else {
                    ApiResponseHandler.requestInFlight = false;
                    SdkUtils.logInfo("CyveriaSDK", "you have no active campaigns at this moment.");
                }
            }

            if (action.equals(ApiEndpoint.GetUserCampaigns)) {
                ApiResponseHandler.requestInFlight = true;
                boolean gotCampaigns = false;
                // With no auth token yet, registration is checked here. Otherwise the cached
                // registered flag decides, and campaigns are fetched only if it is true.
                if (ApiClient.authToken == null)
                    gotCampaigns = api.checkRegistration();
                else
                    gotCampaigns = ApiClient.registered;

                if (gotCampaigns) {
                    response = api.getCampaigns();
                }
            }

            if (action.equals(ApiEndpoint.UpdateUserLocationInfo)) {
                // Location and stats updates are skipped until registered and return nothing, so
                // onPostExecute only reaches the final flush for them.
                if (ApiClient.registered)
                    api.updateUserLocation();
            }

            if (action.equals(ApiEndpoint.RecordAppUserStats)) {
                if (ApiClient.registered)
                    api.recordAppUserStats();
            }

            if (action.equals(ApiEndpoint.RecordImpressionsClicks)) {
                api.recordImpressionClick(params[0], params[1], params[2]);
            }

            // Passes true with the caller's two values. ClaimRewardOnInstall calls the same method
            // with false and nulls.
            if (action.equals(ApiEndpoint.UpdateAppUserInfo))
                response = api.updateAppUserInfo(true, params[0], params[1]);

            // When offline, the social actions JSON is appended to the pending ones instead of
            // posted.
            // It is cleared only after a non-null response in onPostExecute.
            if (action.equals(ApiEndpoint.RecordSocialActions) && CampaignState.getSocialActionsJson() != null) {
                if (SdkUtils.isNetworkConnected(api.context))
                    response = api.postRequest(SdkUtils.serviceUrl + "/recordsocialactions", CampaignState.getSocialActionsJson());
                else
                    CampaignParser.appendPendingSocialAction(CampaignState.getSocialActionsJson(), api.context);
            }

            if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
                // With a user email set, user info is pushed before the install conversion is
                // saved.
                if (!TextUtils.isEmpty(CampaignState.getUserEmail())) {
                    api.updateAppUserInfo(false, null, null);
                }

                // Only params[0], the event name, is used, with true for both flags, whereas
                // SaveConversionEvent passes false for the first.
                response = api.saveConversionEvent(params[0], null, null, null, true, true);
            }

            if (action.equals(ApiEndpoint.GetUserPoints))
                response = api.getUserPoints(params[0]);

            if (action.equals(ApiEndpoint.SetCustomurl))
                response = api.setCustomUrl(params[0]);

            if (action.equals(ApiEndpoint.SaveConversionEvent)) {
                conversionEventName = params[0];
                response = api.saveConversionEvent(params[0], params[1], params[2], params[3], false, true);
            }

            if (action.equals(ApiEndpoint.ClaimReferrerReward))
                response = api.getUserDetails();

            if (action.equals(ApiEndpoint.GetUserData))
                userData = api.getUserData(params[0]);

            if (action.equals(ApiEndpoint.UpdateRewardStatus))
                api.updateRewardState(params[0]);

            if (action.equals(ApiEndpoint.getusercoupons))
                userCoupons = api.getUserCoupons();

            if (action.equals(ApiEndpoint.getUserRewardDetails))
                rewardDetails = api.getUserRewards();

            if (action.equals(ApiEndpoint.GetCampaignTerms))
                response = api.getCampaignTerms(params[0]);

            if (action.equals(ApiEndpoint.UpdateReferrerKey))
                response = api.setClickId(params[0]);

            if (action.equals(ApiEndpoint.ReedemReward)) {
                // The boolean is turned into a string so that onPostExecute can parse it back:
                // "true" gives true, and anything else, null included, gives false.
                response = String.valueOf(api.redeemRewards(params[0]));
            }

            if (action.equals(ApiEndpoint.debugregister)) {
                response = api.registerDebugDevice();
            }

            // Offline, the whole flush is skipped and savedResponses stays null. Three stored
            // queues are flushed in order: old social actions, user info and conversions. Each is
            // a JSON array string and is rewritten with the items still unsent, or set to null
            // when none remain.
            if (action.equals(ApiEndpoint.PostOldSocialActions) && SdkUtils.isNetworkConnected(api.context)) {
                try {
                    UserDetailsStore store = new UserDetailsStore(api.context);
                    String socialActionsJson = store.getOldSocialActions();

                    if (socialActionsJson != null) {
                        try {
                            JSONArray queuedSocialActions = new JSONArray(socialActionsJson);
                            JSONArray unsentSocialActions = new JSONArray();
                            for (int i = 0; i < queuedSocialActions.length(); i++) {
                                JSONObject socialAction = queuedSocialActions.getJSONObject(i);
                                // The "id" key is stripped from each queued item before it is
                                // posted.
                                if (socialAction.has("id"))
                                    socialAction.remove("id");

                                String resp = api.postRequest(SdkUtils.serviceUrl + "/recordsocialactions", socialAction);
                                // A null or empty response keeps the item queued. For example,
                                // with three queued items where only the second fails, the store
                                // is left holding a one-item array.
                                if (resp == null || resp.equals(""))
                                    unsentSocialActions.put(socialAction);
                            }

                            // After the loop, a non-empty unsent list replaces the stored queue,
                            // and an empty one clears it with null.
                            if (unsentSocialActions.length() > 0)
                                store.setOldSocialActions(unsentSocialActions.toString());
                            else if (unsentSocialActions.length() == 0)
                                store.setOldSocialActions(null);
                        } catch (Exception ignored) {
                        }
                    }

                    String userInfoJson = store.getUpdateUserInfo();
                    if (userInfoJson != null) {
                        try {
                            JSONArray queuedUserInfo = new JSONArray(userInfoJson);
                            JSONArray unsentUserInfo = new JSONArray();
                            // without a user key the whole list stays pending
                            JSONArray pendingUserInfo = unsentUserInfo;
                            for (int i = 0; i < queuedUserInfo.length(); i++) {
                                JSONObject userInfo = queuedUserInfo.getJSONObject(i);
                                if (userInfo.has("id"))
                                    userInfo.remove("id");

                                // A null userkey is filled from campaign state when one is known.
                                // If campaign state has no user key, the loop stops even for an
                                // item that carries its own userkey.
                                if (userInfo.isNull("userkey") && CampaignState.getUserKey() != null)
                                    userInfo.put("userkey", CampaignState.getUserKey());
                                else if (TextUtils.isEmpty(CampaignState.getUserKey())) {
                                    // Without a user key nothing can be sent. Registration is
                                    // started instead, and the queue is retried on a later flush.
                                    api.executeAsync(ApiEndpoint.GetUser, null);
                                    pendingUserInfo = queuedUserInfo;
                                    break;
                                }

                                // A missing apikey is filled from the app key.
                                if (userInfo.isNull("apikey"))
                                    userInfo.put("apikey", CampaignState.getAppKey());

                                // The saved value is the last user info that parsed as a success.
                                // An item is posted when nothing is saved yet or when it differs
                                // from that value. An item identical to it is neither posted nor
                                // requeued, so it leaves the queue.
                                String saved = store.getSaveUserDetails();

                                if (saved == null && userInfo != null) {
                                    String resp = api.postRequest(SdkUtils.serviceUrl + "/updateappuserinfo", userInfo);
                                    if (!TextUtils.isEmpty(resp)) {
                                        ApiResponseHandler handler = new ApiResponseHandler(api.context);
                                        // Any non-empty response counts as delivered and drops the
                                        // item from the queue. Only a successful parse makes the
                                        // item the new saved value.
                                        if (handler.parseSuccess(resp, false))
                                            store.setSaveUserDetails(userInfo.toString());
                                    } else
                                        unsentUserInfo.put(userInfo);
                                } else if (saved != null && !saved.equals(userInfo.toString())) {
                                    String resp = api.postRequest(SdkUtils.serviceUrl + "/updateappuserinfo", userInfo);
                                    if (!TextUtils.isEmpty(resp)) {
                                        ApiResponseHandler handler = new ApiResponseHandler(api.context);
                                        if (handler.parseSuccess(resp, false))
                                            store.setSaveUserDetails(userInfo.toString());
                                    } else
                                        unsentUserInfo.put(userInfo);
                                }
                            }

                            // Applies the same rewrite-or-clear rule as the social actions queue,
                            // using whichever list pendingUserInfo points at.
                            if (pendingUserInfo.length() > 0)
                                store.setUpdateUserInfo(pendingUserInfo.toString());
                            else if (pendingUserInfo.length() == 0)
                                store.setUpdateUserInfo(null);
                        } catch (Exception ignored) {
                        }
                    }

                    String conversionsJson = store.getSaveConversionInfo();
                    if (conversionsJson != null) {
                        try {
                            JSONArray queuedConversions = new JSONArray(conversionsJson);
                            JSONArray unsentConversions = new JSONArray();
                            // without a user key the whole list stays pending
                            JSONArray pendingConversions = unsentConversions;
                            // Created fresh on each flush, so onPostExecute sees only the
                            // responses from this run.
                            savedResponses = new ArrayList<String>();
                            for (int i = 0; i < queuedConversions.length(); i++) {
                                JSONObject conversion = queuedConversions.getJSONObject(i);
                                if (conversion.has("id"))
                                    conversion.remove("id");

                                if (conversion.isNull("userkey") && CampaignState.getUserKey() != null)
                                    conversion.put("userkey", CampaignState.getUserKey());
                                else if (TextUtils.isEmpty(CampaignState.getUserKey())) {
                                    // As with user info, a missing user key starts registration
                                    // and keeps the whole conversion queue for a later flush.
                                    api.executeAsync(ApiEndpoint.GetUser, null);
                                    pendingConversions = queuedConversions;
                                    break;
                                }

                                if (conversion.isNull("apikey"))
                                    conversion.put("apikey", CampaignState.getAppKey());

                                String resp = api.postRequest(SdkUtils.serviceUrl + "/saveconversionevent", conversion);

                                // Each non-empty response is kept for onPostExecute to report, and
                                // a failed post requeues the conversion.
                                if (resp != null && !resp.equals(""))
                                    savedResponses.add(resp);
                                else
                                    unsentConversions.put(conversion);
                            }

                            if (pendingConversions.length() > 0)
                                store.setSaveConversionInfo(pendingConversions.toString());
                            else if (pendingConversions.length() == 0)
                                store.setSaveConversionInfo(null);

                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
            }

        } catch (Exception e) {
            // Any exception ends the dispatch, and whatever response was set before it is still
            // returned.
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected final void onPostExecute(String response) {
        try {
            if (action.equals(ApiEndpoint.GetUser)) {
                if (response != null) {
                    // The registration response is read as a boolean. Only "true" logs the install
                    // event and starts referral setup.
                    if (Boolean.parseBoolean(response)) {
                        ReferralSdk.logEvent(EventType.Install.toString(), "onlyref", null);

                        ShareHelper.initReferral(api.context, CampaignState.getUserEmail());
                    }
                }

                // A user key means registration succeeded, so campaigns are fetched next.
                // Otherwise listeners get null results right away.
                if (!TextUtils.isEmpty(CampaignState.getUserKey())) {
                    SdkUtils.logInfo("CyveriaSDK", "getting campaigns.");
                    api.executeAsync(ApiEndpoint.GetUserCampaigns, new String[]{"true"});
                } else {
                    ApiResponseHandler.requestInFlight = false;
                }

                // The flag is still true here only when the campaign fetch was just started, so
                // listeners get null results only when no fetch is coming.
                if (!ApiResponseHandler.requestInFlight) {
                    ReferralSdk.dispatchSecondaryResult(null);
                    ReferralSdk.dispatchResult(null);
                }

                // Called after every GetUser result, whether registration succeeded or not.
                ReferralSdk.notifyReady();
            }

            if (action.equals(ApiEndpoint.GetUserCampaigns)) {
                // On success, the queued launch and forced launch run before the word-of-mouth
                // campaign is shown.
                if (response != null && Boolean.parseBoolean(response)) {
                    ApiResponseHandler.runQueuedLaunch();
                    ApiResponseHandler.runQueuedForcedLaunch();

                    CampaignLauncher.showCampaign(CampaignType.Word_of_Mouth.toString(), true, false);
                } else {
                    ReferralSdk.dispatchSecondaryResult(null);
                    ReferralSdk.dispatchResult(null);
                }

                // Cleared after both the success and the failure path.
                ApiResponseHandler.requestInFlight = false;

                if (SdkUtils.isNetworkConnected(api.context)) {
                    // Once campaigns are fetched and the device is online, queued offline data is
                    // flushed and any stored install claim is replayed.
                    api.executeAsync(ApiEndpoint.PostOldSocialActions, null);

                    try {
                        UserDetailsStore store = new UserDetailsStore(api.context);
                        String json = store.getClaimOnInstall();

                        if (json != null) {
                            JSONObject obj = new JSONObject(json);

                            // A queued install claim keeps the user email under "useremail". It
                            // is moved into campaign state before the claim runs. Only index 0 is
                            // filled because ClaimRewardOnInstall reads only params[0].
                            if (obj.has("useremail")) {
                                CampaignState.setUserEmail(obj.getString("useremail"));
                                obj.remove("useremail");
                            }

                            String[] claimParams = new String[3];
                            // A claim without "eventName", or stored JSON that does not parse,
                            // throws. The catch then clears the stored claim so it is not retried.
                            claimParams[0] = obj.getString("eventName");
                            api.executeAsync(ApiEndpoint.ClaimRewardOnInstall, claimParams);
                        }
                    } catch (Exception ignored) {
                        new UserDetailsStore(api.context).setClaimOnInstall(null);
                    }
                }

                // Runs whether or not the device is online.
                CampaignLauncher.recordLocationStats();

            }

            // Only a literal "networkfailure" suppresses the notification. For example, "true"
            // notifies true, while null or "" notify false.
            if (action.equals(ApiEndpoint.UpdateAppUserInfo) && (TextUtils.isEmpty(response) || !response.equals("networkfailure"))) {
                if (Boolean.parseBoolean(response))
                    ReferralSdk.notifyFlag(true);
                else
                    ReferralSdk.notifyFlag(false);
            }

            // Results that are empty or the text "null" are dropped, and anything else is
            // URL-decoded before it is delivered.
            if (action.equals(ApiEndpoint.GetUserPoints) && !TextUtils.isEmpty(response) && !response.equals("null"))
                ReferralSdk.notifyStringCallback(CampaignParser.urlDecode(response));

            if (action.equals(ApiEndpoint.SetCustomurl))
                ReferralSdk.notifyCustomUrlResult(Boolean.parseBoolean(response));

            if (action.equals(ApiEndpoint.SaveConversionEvent) || action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
                boolean firstTime = false;
                if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
                    UserDetailsStore store = new UserDetailsStore(api.context);
                    // True when no install claim is stored at this point, which later chooses
                    // between the ineligible and network-unavailable messages.
                    firstTime = store.getClaimOnInstall() == null;
                    // The install flag is reset on every install claim result, whether or not it
                    // succeeded.
                    ShareHelper.installEventSent = false;
                }

                boolean shouldRedeem = false;

                if (response != null) {
                    // A response that is not JSON throws here, and the outer catch ends
                    // onPostExecute.
                    JSONObject jobj = new JSONObject(response);
                    ReferralSdk.notifyTracking(jobj);

                    // check if the friend block contains a reward
                    if (jobj.has("friend") && !jobj.get("friend").equals(null) && !jobj.getJSONObject("friend").get("rewardid").equals(null)) {
                        // The check relies on JSONObject.NULL.equals(null) being true, so an
                        // explicit JSON null for friend or rewardid counts as no reward. A friend
                        // object that lacks rewardid throws.
                        shouldRedeem = true;
                        ReferralSdk.notifyInfo(jobj.getJSONObject("friend"));
                        if (action.equals(ApiEndpoint.ClaimRewardOnInstall))
                            ReferralSdk.notifyReward(true, SdkUtils.rewardSuccessMessage);
                    } else {
                        if (action.equals(ApiEndpoint.ClaimRewardOnInstall))
                            ReferralSdk.notifyReward(false, SdkUtils.rewardIneligibleMessage);
                    }

                    if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
                        UserDetailsStore store = new UserDetailsStore(api.context);
                        // After any response the stored claim is cleared, and the return skips the
                        // final flush for this action.
                        store.setClaimOnInstall(null);
                        return;
                    }
                } else if (action.equals(ApiEndpoint.ClaimRewardOnInstall)) {
                    // With no response: no stored claim gives the ineligible message, and a stored
                    // claim gives the network-unavailable message.
                    ReferralSdk.notifyReward(false, firstTime ? SdkUtils.rewardIneligibleMessage : SdkUtils.networkUnavailableMessage);
                }

                if (action.equals(ApiEndpoint.SaveConversionEvent)) {
                    // Reports only for Signup events while a reward is pending. A null response
                    // gives network unavailable, a reward gives success, and anything else gives
                    // ineligible.
                    if (ReferralSdk.pendingReward && conversionEventName.equals(EventType.Signup.toString()))
                        ReferralSdk.notifyReward(shouldRedeem, response != null ? (shouldRedeem ? SdkUtils.rewardSuccessMessage : SdkUtils.rewardIneligibleMessage) : SdkUtils.networkUnavailableMessage);
                }
            }

            if (action.equals(ApiEndpoint.ClaimReferrerReward)) {
                if (response != null) {
                    JSONObject jobj = new JSONObject(response);
                    // The user details JSON goes to listeners unchanged, and a response that is
                    // not JSON throws.
                    ReferralSdk.notifyJson(jobj);
                }
            }

            if (action.equals(ApiEndpoint.ReedemReward)) {
                if (callback != null)
                    callback.onResult(Boolean.parseBoolean(response));
            }

            if (action.equals(ApiEndpoint.RecordSocialActions) && response != null) {
                CampaignState.setSocialActionsJson(null);
            }

            if (action.equals(ApiEndpoint.GetUserData)) {
                if (userData != null) {
                    // Empty or literal "null" fields are normalized before listeners see them.
                    // Pending, claimed and to-redeem points become "0", the reward type becomes "",
                    // and a total of "0" becomes null.
                    if (TextUtils.isEmpty(userData.pendingPoints) || userData.pendingPoints.equals("null"))
                        userData.pendingPoints = "0";

                    if (TextUtils.isEmpty(userData.claimedPoints) || userData.claimedPoints.equals("null"))
                        userData.claimedPoints = "0";

                    if (TextUtils.isEmpty(userData.pointsToRedeem) || userData.pointsToRedeem.equals("null"))
                        userData.pointsToRedeem = "0";

                    if (TextUtils.isEmpty(userData.rewardType) || userData.rewardType.equals("null"))
                        userData.rewardType = "";

                    if (TextUtils.isEmpty(userData.totalPoints) || userData.totalPoints.equals("null") || userData.totalPoints.equals("0"))
                        userData.totalPoints = null;

                    // Listeners receive the same object, now normalized. For example,
                    // pendingPoints "" becomes "0" and totalPoints "0" becomes null.
                    ReferralSdk.notifyItem(userData);
                } else {
                    ReferralSdk.notifyItem(null);
                }

            }

            if (action.equals(ApiEndpoint.GetCampaignTerms)) {
                // Only the literal "networkfailure" counts as failure. A null response is reported
                // as success carrying null.
                if (!TextUtils.isEmpty(response) && response.equals("networkfailure"))
                    ReferralSdk.notifyStatus(false, response);
                else
                    ReferralSdk.notifyStatus(true, response);
            }

            if (action.equals(ApiEndpoint.UpdateReferrerKey)) {
                // Same rule as campaign terms: every response except "networkfailure" counts as
                // success, null included.
                if (!TextUtils.isEmpty(response) && response.equals("networkfailure"))
                    ReferralSdk.notifyClickId(false);
                else
                    ReferralSdk.notifyClickId(true);
            }

            // Each saved conversion response is reported as tracking, and its friend info is
            // forwarded when a reward is present, but no reward notification is sent.
            if (action.equals(ApiEndpoint.PostOldSocialActions) && savedResponses != null) {
                for (int i = 0; i < savedResponses.size(); i++) {
                    JSONObject jobj = new JSONObject(savedResponses.get(i));
                    ReferralSdk.notifyTracking(jobj);

                    // check if the friend block contains a reward
                    if (jobj.has("friend") && !jobj.get("friend").equals(null) && !jobj.getJSONObject("friend").get("rewardid").equals(null))
                        ReferralSdk.notifyInfo(jobj.getJSONObject("friend"));
                }
            }

            if (action.equals(ApiEndpoint.debugregister) && Boolean.parseBoolean(response)) {
                Log.i("CyveriaSDK", "your device started in debug mode.");
                // The toast is shown from onPostExecute, which runs on the main thread.
                Toast.makeText(api.context, "your device started in debug mode.", Toast.LENGTH_LONG).show();
            }

            if (action.equals(ApiEndpoint.getusercoupons))
                ReferralSdk.notifyList(userCoupons != null, userCoupons);

            if (action.equals(ApiEndpoint.getUserRewardDetails))
                ReferralSdk.notifyData(rewardDetails);

            // Most actions end by starting a flush when online. PostOldSocialActions is excluded
            // so that a flush never starts another flush. GetUserCampaigns starts its own, and
            // GetUser chains to the campaign fetch.
            if (!action.equals(ApiEndpoint.PostOldSocialActions) && !action.equals(ApiEndpoint.GetUserCampaigns) && !action.equals(ApiEndpoint.GetUser)) {
                if (SdkUtils.isNetworkConnected(api.context))
                    api.executeAsync(ApiEndpoint.PostOldSocialActions, null);
            }

        } catch (Exception ignored) {
        }
    }
}
