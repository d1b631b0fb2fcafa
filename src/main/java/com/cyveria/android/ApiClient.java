package com.cyveria.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyveria.wom.ShareHelper;

/**
 * userKey, authToken, campaignStatsId and registered are static, so every instance shares them.
 */
public final class ApiClient {
    protected static String userKey;
    Context context;
    static String authToken;
    private static String campaignStatsId;
    protected static boolean registered = false;
    public ApiClient(Context act) {
        this.context = act;
    }
    /**
     * Reads server response from InputStream
     */
    private static String readResponse(HttpResponse response, String url) {
        String retSrc = "";
        try {
            if (response != null) {
                InputStream content = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        content));
                StringBuilder sb = new StringBuilder();
                String s = "";
                while ((s = reader.readLine()) != null) {
                    sb.append(s + "\n");
                }
                content.close();
                retSrc = sb.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retSrc;
    }
    /**
     * "apikey" and "userkey" are added only when both getters are non-null. Otherwise the object
     * is empty, and callers that test isNull treat the call as failed.
     */
    private static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            if (CampaignState.getAppKey() != null && CampaignState.getUserKey() != null) {
                params.put("apikey", CampaignState.getAppKey());
                params.put("userkey", CampaignState.getUserKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
    /**
     * The stored value holds entries split by ";", whose fields are split by "&". Only a first
     * field that parses to a positive integer is kept, as a string. For example, "12&a;0&b;7"
     * gives ["12","7"]. An empty or non-numeric first field throws, and the whole result becomes
     * null, as it is when nothing is stored.
     */
    private JSONArray getRemindLaterCampaigns() {
        try {
            String remindLaterCampainDetails = new UserDetailsStore(context).getRemindLaterCampaignDetails();
            if (remindLaterCampainDetails != null) {
                String[] campaignSetDetails = remindLaterCampainDetails.split(";");
                JSONArray remindLaterCampaigns = new JSONArray();
                for (int i = 0; i < campaignSetDetails.length; i++) {
                    String[] campaignDetails = campaignSetDetails[i].split("&");
                    if (campaignDetails[0] != null && Integer.parseInt(campaignDetails[0]) > 0)
                        remindLaterCampaigns.put(campaignDetails[0]);
                }
                return remindLaterCampaigns;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    protected final String getUserPoints(String currentCampaignId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("campaignid", currentCampaignId);
            String posturl = SdkUtils.serviceUrl + "/getuserpoints";
            String postResp = postRequest(posturl, params);
            postResp = CampaignParser.urlDecode(postResp);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                return handler.parseMessage(postResp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    protected final String saveConversionEvent(String eventName, String transactionValue, String transactionUnit, String extraInfo, boolean isInstallClaim, boolean isDemo) {
        boolean failed = false;
        try {
            JSONObject params = buildBaseParams();
            params.put("eventName", eventName);
            params.put("transactionValue", transactionValue);
            params.put("transactionUnit", CampaignParser.urlEncode(transactionUnit));
            params.put("extrainfo", CampaignParser.urlEncode(extraInfo));
            // The "onlyref" flag is sent only for the Install event whose transaction value is
            // "onlyref", compared ignoring case.
            if (eventName != null && eventName.equals(EventType.Install.toString()) && (transactionValue != null && transactionValue.equalsIgnoreCase("onlyref"))) {
                try {
                    params.put("onlyref", "1");
                } catch (Exception e) {
                }
            }
            if (!SdkUtils.isNetworkConnected(context)) failed = true;
            if (params.isNull("userkey") || params.isNull("apikey")) failed = true;
            if (!failed) {
                String posturl = SdkUtils.serviceUrl + "/saveconversionevent";
                String postResp = postRequest(posturl, params);
                if (!(TextUtils.isEmpty(postResp))) {
                    ApiResponseHandler handler = new ApiResponseHandler(context);
                    boolean success = handler.parseSuccess(postResp, false);
                    if (success) {
                        return postResp;
                    }
                } else {
                    failed = true;
                }
            }
            // The else belongs to the inner if. A failed install claim is stored through
            // setClaimOnInstall with the user email added. Any other failed event is
            // appended to the pending conversions. A reply that is non-empty but not successful is
            // not queued at all.
            if (failed) if (isInstallClaim) {
                params.put("useremail", CampaignState.getUserEmail());
                new UserDetailsStore(context).setClaimOnInstall(params.toString());
            } else CampaignParser.appendPendingConversion(params, context);
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Posts data to server
     */
    protected final String postRequest(String posturl, JSONObject postdata) {
        HttpResponse response = null;
        HttpClient httpClient = null;
        int retries = 0;
        int statusCode = 0;
        String retSrc = null;
        boolean logErr = false;
        // Timeouts are logged only for these URLs. Since this is a substring test, "getuser" also
        // matches getuserpoints, getuserdata, getusercoupons and getuserrewards.
        if (posturl.indexOf("RI") != -1 || posturl.indexOf("getuser") != -1 || posturl.indexOf("getcampaign") != -1) {
            logErr = true;
        }
        while (retries < 3) {
            try {
                retries++;
                httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
                try { // registering
                    // Registration requests are sent as a GET, so postdata may be null here. The
                    // body is returned whatever the status code, and the token is taken from the
                    // header named SdkUtils.versionHeader only when handleRiStatus reports success.
                    if (posturl.contains(SdkUtils.riServiceUrl)) {
                        HttpUriRequest httpGet = new HttpGet(posturl);
                        response = httpClient.execute(httpGet);
                        try {
                            String responseBody = readResponse(response, posturl);
                            registered = new ApiResponseHandler(context).handleRiStatus(responseBody);
                            if (registered) authToken = response.containsHeader(SdkUtils.versionHeader) ? response.getFirstHeader(SdkUtils.versionHeader).getValue() : null;
                            return responseBody;
                        } catch (Exception e) {
                        }
                    } else {
                        HttpPost httpPost = null;
                        StringEntity params = new StringEntity(postdata.toString(), "utf-8");
                        // authToken is static, so once one call has obtained it, later calls from
                        // any instance skip this registration GET. If the header is absent the
                        // token is reset to null, and the next attempt registers again.
                        if (authToken == null) {
                            HttpUriRequest httpGet = new HttpGet(SdkUtils.riServiceUrl + "/RI/" + CampaignState.getAppKey());
                            response = httpClient.execute(httpGet);
                            String responseBody = readResponse(response, posturl);
                            registered = new ApiResponseHandler(context).handleRiStatus(responseBody);
                            if (registered) authToken = response.containsHeader(SdkUtils.versionHeader) ? response.getFirstHeader(SdkUtils.versionHeader).getValue() : null;
                        }
                        // Without a token no POST is made. statusCode then keeps its earlier
                        // value, 0 on the first attempt, so the registration response read below
                        // is not returned and the loop retries.
                        if (!TextUtils.isEmpty(authToken)) {
                            httpPost = new HttpPost(posturl);
                            httpPost.addHeader(SdkUtils.versionHeader, authToken);
                            params.setContentType(new BasicHeader("Content-Type", "application/json"));
                            httpPost.setEntity(params);
                            response = httpClient.execute(httpPost);
                            statusCode = response.getStatusLine().getStatusCode();
                        }
                    }
                    if (response != null) {
                        retSrc = readResponse(response, posturl);
                        if (statusCode == 401 || statusCode == 200) return retSrc;
                    }
                } catch (ConnectTimeoutException e) {
                    if (logErr) SdkUtils.logInfo("CyveriaSDK", "Network connection Timedout");
                    if (retries < 3) continue;
                    else break;
                } catch (SocketTimeoutException e) {
                    if (logErr) SdkUtils.logInfo("CyveriaSDK", "Socket connection Timedout");
                    if (retries < 3) continue;
                    else break;
                } catch (EOFException e) {
                    if (retries < 3) continue;
                    else break;
                }
            } catch (MalformedURLException e) {
                break;
            } catch (IOException e) {
                if (logErr) SdkUtils.logInfo("CyveriaSDK", "Connection Timedout");
                break;
            } catch (OutOfMemoryError e) {
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }
    protected final String updateAppUserInfo(boolean onlySave, String mobileNumber, String pushId) {
        JSONObject params = buildBaseParams();
        String updated = "false";
        try {
            UserDetailsStore userDetails = new UserDetailsStore(context);
            params.put("EmailId", CampaignState.getUserEmail());
            params.put("AppUserName", CampaignParser.urlEncode(CampaignState.getUserName()));
            params.put("ProfileImage", CampaignState.getProfileImage());
            params.put("UserIdInstore", CampaignState.getUserIdInStore());
            params.put("city", CampaignState.getCity());
            params.put("state", CampaignState.getState());
            params.put("country", CampaignState.getCountry());
            if (UserState.existingUserSet) params.put("isExistingUser", String.valueOf(UserState.existingUser));
            params.put("Phone", mobileNumber);
            // A new push id is stored before sending and cleared once the update succeeds. A
            // stored id therefore survives only until some later call succeeds, and calls without
            // a push id reuse it.
            if (pushId != null) {
                userDetails.setPushId(pushId);
            }
            params.put("pushDeviceToken", pushId == null ? userDetails.getPushId() : pushId);
            boolean failed = false;
            if (!SdkUtils.isNetworkConnected(context)) {
                failed = true;
            }
            if (params.isNull("userkey") || params.isNull("apikey")) failed = true;
            if (!failed) {
                String isUserSaved = userDetails.getSaveUserDetails();
                // An unchanged profile is not sent again. The test is an exact match on the JSON
                // text saved after the last successful send, so any changed or reordered field
                // causes a resend. It is reached only when the device is online and both base keys
                // are present.
                if (onlySave && (isUserSaved != null && isUserSaved.equals(params.toString()))) {
                    return Boolean.toString(true);
                }
                String posturl = SdkUtils.serviceUrl + "/updateappuserinfo";
                String postResp = postRequest(posturl, params);
                if (!TextUtils.isEmpty(postResp)) {
                    ApiResponseHandler handler = new ApiResponseHandler(context);
                    boolean success = handler.parseSuccess(postResp, false);
                    if (onlySave && success) {
                        userDetails.setSaveUserDetails(params.toString());
                    }
                    updated = String.valueOf(success);
                    if (success) userDetails.setPushId(null);
                } else {
                    failed = true;
                }
            }
            // Only offline, missing keys or an empty response queue the update for a later retry.
            // A reply reporting failure is not queued.
            if (failed) {
                CampaignParser.appendPendingUserInfo(params, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always "true" or "false", never null.
        return Boolean.toString(updated.equals("true"));
    }
    public final void executeAsync(ApiEndpoint endPoint, String[] params) {
        ActionTask actionTask = new ActionTask(this, endPoint, null);
        actionTask.execute(params);
    }
    /**
     * campaignStatsId passes from an impression to the next click. An impression response stores
     * it, and a click sends it and then clears it. A second click therefore sends no stats id,
     * because putting null removes the key. Only JSONException is caught here.
     */
    protected final void recordImpressionClick(String campId, String impression, String click) {
        try {
            CampaignLauncher.mapCampaignName(campId, false);
            JSONObject params = buildBaseParams();
            params.put("CampaignId", campId);
            params.put("impression", impression);
            if (Boolean.parseBoolean(click)) {
                params.put("CampaignStatsId", campaignStatsId);
                campaignStatsId = null;
            }
            params.put("click", click);
            String posturl = SdkUtils.serviceUrl + "/recordimpressionsclicks";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp) && Boolean.parseBoolean(impression)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                campaignStatsId = handler.parseStatsId(postResp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    protected final boolean checkRegistration() {
        // postRequest sends this URL as a GET because it contains riServiceUrl, so null postdata
        // is allowed.
        String posturl = SdkUtils.riServiceUrl + "/RI/" + CampaignState.getAppKey();
        String postResp = postRequest(posturl, null);
        registered = new ApiResponseHandler(context).handleRiStatus(postResp);
        return registered;
    }
    /**
     * Returns null when no response arrives and an empty bundle when parsing throws.
     */
    protected final CampaignBundle getUserData(String currentCampaignId) {
        JSONObject params = buildBaseParams();
        CampaignBundle bundle = null;
        try {
            params.put("campaignid", currentCampaignId);
            String posturl = SdkUtils.serviceUrl + "/getuserdata";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                bundle = handler.parseUserPoints(postResp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = new CampaignBundle();
        }
        return bundle;
    }
    protected final String registerUser() {
        JSONObject params = new JSONObject();
        String retvals = "false";
        try {
            // The user key is generated once per process, because it is static, and reused on
            // later calls. A UUID without its 4 dashes leaves 32 hex characters.
            if (TextUtils.isEmpty(userKey)) {
                String uuid = UUID.randomUUID().toString();
                uuid = uuid.replaceAll("-", "");
                userKey = uuid;
            }
            params.put("apikey", CampaignState.getAppKey());
            params.put("userkey", userKey);
            params.put("deviceId", SdkUtils.getAndroidId(context));
            params.put("EmailId", SdkUtils.getEmail(context));
            if (!SdkUtils.debugMode) {
                params.put("TwitterHandler", SdkUtils.getTwitterAccountName(context));
                params.put("extrainfo", SdkUtils.getAccountEmail(context, true, true));
            }
            params.put("DeviceModel", SdkUtils.getDeviceModel());
            params.put("OSVersion", SdkUtils.getOsVersion());
            params.put("DeviceOSName", SdkUtils.getPlatformName());
            params.put("UserAgent", SdkUtils.getUserAgent());
            // A click id, when one is set, takes precedence over the stored stats id.
            if (TextUtils.isEmpty(ReferralSdk.clickId)) {
                params.put("ReferrerKey", CampaignState.getStatsId());
            } else {
                params.put("ReferrerKey", ReferralSdk.clickId);
            }
            if (SdkUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") || SdkUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                new LocationHelper(context).resolveAddress(null);
            }
            params.put("address", CampaignState.getAddress());
            params.put("city", CampaignState.getCity());
            params.put("state", CampaignState.getState());
            params.put("country", CampaignState.getCountry());
            params.put("street", CampaignState.getStreet());
            params.put("isExistingUser", String.valueOf(SdkUtils.isAppUpdated(context)));
            if (SdkUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                params.put("hrdId", SdkUtils.getHardwareId(context));
                params.put("Phone", SdkUtils.getPhoneNumber(context));
            }
            String posturl = SdkUtils.serviceUrl + "/getuser";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                CampaignState.setUserKey(handler.handleRegistration(postResp));
                // Referrer details are saved only for fresh installs. For app updates this method
                // returns "false" even when the server replied.
                if (!SdkUtils.isAppUpdated(context)) {
                    retvals = String.valueOf(handler.saveReferrerDetails(postResp));
                } else {
                    SdkUtils.logInfo("CyveriaSDK", "Existing user and App got udated");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retvals;
    }
    protected final String setCustomUrl(String customUrl) {
        JSONObject params = buildBaseParams();
        String retvals = "false";
        try {
            params.put("customUrlTag", customUrl);
            String posturl = SdkUtils.serviceUrl + "/setcustomurl";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                boolean success = handler.parseSuccess(postResp, false);
                // When the call succeeds, the custom tag replaces the current campaign's
                // customShareUrl and is also stored as the custom share URL.
                if (success) {
                    retvals = "true";
                    ReferralData current = CampaignState.getCurrentCampaign();
                    current.customShareUrl = customUrl;
                    CampaignState.setCurrentCampaign(current);
                    UserDetailsStore userDetails = new UserDetailsStore(context);
                    userDetails.setAppCustomShareUrl(customUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retvals;
    }
    protected final void updateUserLocation() {
        JSONObject params = buildBaseParams();
        try {
            params.put("address", CampaignState.getAddress());
            params.put("city", CampaignState.getCity());
            params.put("state", CampaignState.getState());
            params.put("country", CampaignState.getCountry());
            params.put("street", CampaignState.getStreet());

            String posturl = SdkUtils.serviceUrl + "/updateuserlocationinfo";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                handler.parseSuccess(postResp, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The input must be a JSON object holding a "rewards" array, or nothing is sent. The server
     * reply is ignored, and an empty bundle is always returned.
     */
    protected final CampaignBundle updateRewardState(String rewardStates) {
        JSONObject params = buildBaseParams();
        try {
            JSONObject rewardObj = new JSONObject(rewardStates);
            JSONArray rewards = rewardObj.getJSONArray("rewards");
            params.put("rewards", rewards);
            String posturl = SdkUtils.serviceUrl + "/updaterewardstate";
            postRequest(posturl, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new CampaignBundle();
    }
    protected final void recordAppUserStats() {
        JSONObject params = buildBaseParams();
        try {
            // The timestamp is in UTC with the month as an abbreviated name in the default locale.
            SimpleDateFormat dateformatJava = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            dateformatJava.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();
            String currentDate = dateformatJava.format(now);
            params.put("devicename", SdkUtils.getDeviceModel());
            params.put("osversion", SdkUtils.getOsVersion());
            params.put("applicationversion", SdkUtils.getAppVersionName(context));
            params.put("address", CampaignState.getAddress());
            params.put("city", CampaignState.getCity());
            params.put("state", CampaignState.getState());
            params.put("country", CampaignState.getCountry());
            params.put("devicewidth", SdkUtils.getScreenWidth(context));
            params.put("deviceheight", SdkUtils.getScreenHeight(context));
            params.put("networktype", SdkUtils.getNetworkType(context));
            params.put("recordeddatetime", currentDate);
            params.put("maskedipaddress", SdkUtils.getIpAddress());
            String advid = null;
            UserDetailsStore userDetailsStore = new UserDetailsStore(context);
            advid = userDetailsStore.getAdverId();
            // An advertising id is fetched only when none is stored.
            if (advid == null) advid = SdkUtils.getAdvertisingId(context);
            params.put("advid", advid);
            if (SdkUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                params.put("hrdid", SdkUtils.getHardwareId(context));
                params.put("phone", SdkUtils.getPhoneNumber(context));
            }
            String posturl = SdkUtils.serviceUrl + "/recordappuserstats";
            postRequest(posturl, params);
            userDetailsStore.setAdverId(advid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected final String getUserDetails() {
        JSONObject params = buildBaseParams();
        try {
            params.put("showfriends", "false");
            String posturl = SdkUtils.serviceUrl + "/getuserdata";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                JSONObject response = new JSONObject(postResp);
                // A missing "userpoints" key throws and yields null. A JSON null value is caught
                // by equals(null), since JSONObject.NULL equals null.
                if (response.get("userpoints").equals(null)) return null;
                else return postResp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    protected final String getCampaignTerms(String campaignId) {
        JSONObject params = buildBaseParams();
        try {
            params.put("campaignid", campaignId);
            String posturl = SdkUtils.serviceUrl + "/campaignterms";
            String postResp = postRequest(posturl, params);
            // There are three outcomes: "networkfailure" for an empty response, the URL-decoded
            // terms, or null when the terms are empty or the literal text "null".
            if (TextUtils.isEmpty(postResp)) {
                return "networkfailure";
            } else {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                String terms = handler.parseMessage(postResp);
                if (!TextUtils.isEmpty(terms) && !terms.equals("null")) {
                    terms = CampaignParser.urlDecode(terms);
                    return terms;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    protected final String registerDebugDevice() {
        JSONObject params = buildBaseParams();
        String res = "false";
        try {
            params.put("deviceId", SdkUtils.getAndroidId(context));
            String posturl = SdkUtils.serviceUrl + "/debugregister";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                res = String.valueOf(handler.parseSuccess(postResp, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    protected final String setClickId(String code) {
        try {
            JSONObject params = buildBaseParams();
            params.put("ReferrerKey", code);
            boolean failed = false;
            if (!SdkUtils.isNetworkConnected(context)) {
                failed = true;
            }
            if (params.isNull("userkey") || params.isNull("apikey")) failed = true;
            UserDetailsStore userDetails = new UserDetailsStore(CampaignLauncher.appContext);
            // Only users who are neither existing nor already referred send a click id. Everyone
            // else gets null and nothing is queued.
            if (!userDetails.isExistingUser() && !userDetails.isReferredUser()) {
                if (!failed) {
                    String posturl = SdkUtils.serviceUrl + "/setclickid";
                    String postResp = postRequest(posturl, params);
                    if (!TextUtils.isEmpty(postResp)) {
                        ApiResponseHandler handler = new ApiResponseHandler(context);
                        String referrer = handler.parseReferrerCode(postResp);
                        // A real referrer marks the user as referred and sends the install event
                        // before returning the decoded code.
                        if (!TextUtils.isEmpty(referrer) && !referrer.equals("null")) {
                            userDetails.setReferredUser(true);
                            ShareHelper.sendInstallEvent(context);
                            return CampaignParser.urlDecode(referrer);
                        }
                    } else {
                        failed = true;
                    }
                }
                // Only offline, missing keys or an empty response queue the click. A reply with no
                // referrer is not queued.
                if (failed) CampaignParser.appendPendingClick(params, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns null when no response arrives and an empty list when parsing throws.
     */
    protected final List<ShareItem> getUserCoupons() {
        JSONObject params = buildBaseParams();
        List<ShareItem> userCoupons = null;
        try {
            String posturl = SdkUtils.serviceUrl + "/getusercoupons";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                userCoupons = handler.parseCoupons(postResp);
            }
        } catch (Exception e) {
            userCoupons = new ArrayList<ShareItem>();
        }
        return userCoupons;
    }
    /**
     * Returns true only when the server reports success. Bad input JSON or an empty response gives
     * false.
     */
    protected final boolean redeemRewards(String attributes) {
        JSONObject params = buildBaseParams();
        boolean redeemed = false;
        try {
            JSONObject attrObj = new JSONObject(attributes);
            JSONArray rewards = attrObj.getJSONArray("rewards");
            params.put("rewards", rewards);
            String posturl = SdkUtils.serviceUrl + "/redeemrewards";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                redeemed = handler.parseSuccess(postResp, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return redeemed;
    }
    protected final JSONObject getUserRewards() {
        JSONObject params = buildBaseParams();
        try {
            String posturl = SdkUtils.serviceUrl + "/getuserrewards";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                ApiResponseHandler handler = new ApiResponseHandler(context);
                return handler.parseRewards(postResp);
            }
        } catch (Exception e) {
        }
        return null;
    }
    protected final String getCampaigns() {
        try {
            JSONObject params = buildBaseParams();
            // The stored value is expected to be a JSON array. If it is not, the request goes out
            // without "currentcampaigns".
            if (CampaignState.getListOfCampaigns() != null) {
                try {
                    JSONArray currentCampaigns = new JSONArray(CampaignState.getListOfCampaigns());
                    params.put("currentcampaigns", currentCampaigns);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A null array makes JSONObject.put remove the key, so "remindlatercampaigns" is then
            // left out of the request.
            JSONArray remindLaterCampaigns = getRemindLaterCampaigns();
            params.put("remindlatercampaigns", remindLaterCampaigns);
            String posturl = SdkUtils.serviceUrl + "/getcampaign";
            String postResp = postRequest(posturl, params);
            if (!TextUtils.isEmpty(postResp)) {
                // Details are marked ready as soon as any non-empty response arrives, before
                // handleCampaigns has parsed it.
                new UserDetailsStore(context).setCampaignDetailsReady(true);
                ApiResponseHandler handler = new ApiResponseHandler(context);
                return String.valueOf(handler.handleCampaigns(postResp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "false";
    }
}
