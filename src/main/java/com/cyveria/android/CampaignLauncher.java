package com.cyveria.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cyveria.wom.ReferralInfo;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Static entry point for showing campaigns. All state is static, so the activity or context passed
 * most recently is the one every later call uses.
 */
public final class CampaignLauncher {
    public static Context appContext;
    public static Activity currentActivity;
    protected static ValueCallback queuedLaunch;
    protected static String queuedCampaignName;
    protected static ValueCallback queuedForcedLaunch;
    protected static String queuedForcedCampaignName;
    private static String appKey;
    private static UserDetailsStore prefs;
    /**
     * Starts a normal, non-forced show of the named campaign. It goes through launchCampaign,
     * which clears queuedLaunch first.
     */
    protected static ValueCallback startCallback = new ValueCallback() {
        @Override
        public final void onValue(String value) {
            launchCampaign(value);
        }
    };
    /**
     * Reopens the named campaign as a forced show on the current activity. The parser flag and
     * queuedForcedLaunch are reset first so the forced path starts fresh. Any exception is dropped.
     */
    protected static ValueCallback forceCallback = new ValueCallback() {
        @Override
        public final void onValue(String value) {
            try {
                CampaignParser.initialized = false;
                queuedForcedLaunch = null;
                openCampaign(currentActivity, value);
            } catch (Exception e) {
            }

        }
    };

    static {
        new WomCallback() {
            @Override
            public final void onWomResult(ReferralInfo result) {
                try {
                    ReferralSdk.notifyWomResult(result);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Returns the first item whose socialActionName equals name, ignoring case, or null if none
     * does. A null name throws.
     */
    public static RewardItem findSocialAction(List<RewardItem> items, String name) {
        RewardItem found = null;
        int index = 0;
        while (index < items.size()) {
            if (name.equalsIgnoreCase(items.get(index).socialActionName)) {
                found = items.get(index);
                break;
            }

            index++;
        }

        return found;
    }

    /**
     * Reads cyveria.properties from assets. Besides returning the trimmed cyveria.appkey,
     * some keys set SdkUtils fields as a side effect. Returns null when the key is absent or the
     * file can't be read. The error is logged only while no app key has been stored yet.
     */
    private static String loadAppKey(Context context) {
        String key = null;
        try {
            Properties properties = new Properties();
            InputStream input = context.getResources().getAssets().open("cyveria.properties");
            properties.load(input);
            input.close();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String name = ((String) entry.getKey());
                String value = ((String) entry.getValue());
                if (name.equals("twitter.com.consumer_key")) {
                    SdkUtils.twitterConsumerKey = value.trim();
                }

                if (name.equals("twitter.com.consumer_secret")) {
                    SdkUtils.twitterConsumerSecret = value.trim();
                }

                if (name.equals("graph.facebook.com.consumer_key")) {
                    SdkUtils.facebookConsumerKey = value.trim();
                }

                if (name.equals("cyveria.appkey")) {
                    key = value.trim();
                }

                // Boolean.parseBoolean gives false for anything except "true" in any case.
                if (name.equals("cyveria.debug")) {
                    SdkUtils.debugMode = Boolean.parseBoolean(value.trim());
                }

            }
        } catch (Exception e) {
            if (appKey == null) {
                SdkUtils.logInfo("CyveriaSDK", "problem in getting details from cyveria.properties.");
            }
        }

        return key;
    }

    // Maps a growth hack type to its campaign id (when matchType is set) or a campaign id back to its type.
    protected static String mapCampaignName(String name, boolean matchType) {
        // Returns null when no campaign list is stored, it fails to parse, or nothing matches.
        // Both checks run on each entry in order. So even with matchType, an earlier entry whose
        // campaign id equals name returns its type.
        String campaigns = CampaignLauncher.getPreferences().getListOfCampaigns();
        if (!TextUtils.isEmpty(campaigns)) {
            List<GrowthHack> growthHacks = CampaignParser.parseGrowthHacks(campaigns, null);
            if (growthHacks != null) {
                int index = 0;
                while (index < growthHacks.size()) {
                    if (matchType && name.equalsIgnoreCase(growthHacks.get(index).growthHackType)) {
                        return growthHacks.get(index).campaignId;
                    }

                    if (name.equalsIgnoreCase(growthHacks.get(index).campaignId)) {
                        return growthHacks.get(index).growthHackType;
                    }

                    index++;
                }
            }
        }

        return null;
    }

    /**
     * With either location permission, stats are sent after a location lookup. Without one they
     * are sent at once, with no location.
     */
    protected static void recordLocationStats() {
        if ((SdkUtils.hasPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION")) || (SdkUtils.hasPermission(appContext, "android.permission.ACCESS_FINE_LOCATION"))) {
            new LocationHelper(appContext).requestLocation();
        } else {
            new ApiClient(appContext).executeAsync(ApiEndpoint.RecordAppUserStats, null);
        }

        return;
    }

    /**
     * Acts only when consent status is No. Word of Mouth always launches. Other types launch when
     * isWithinCheckInterval(false) is true, meaning no check date is stored or under half an hour
     * has passed since it. Otherwise campaigns are refreshed, but only if a user key exists.
     */
    protected static void showLaunchBar(Activity activity, CampaignType campaignType) {
        try {
            if (activity == null) {
                SdkUtils.logInfo("CyveriaSDK", "activity should not be null");
            } else {
                currentActivity = activity;
                appContext = activity;
                if (ReferralSdk.consentStatus.equals(YesNo.No)) {
                    loadAppKey(appContext);
                    if ((campaignType.equals(CampaignType.Word_of_Mouth)) || (isWithinCheckInterval(false))) {
                        launchCampaign(campaignType.name());
                    } else if (!TextUtils.isEmpty(CampaignState.getUserKey())) {
                        new ApiClient(appContext).executeAsync(ApiEndpoint.GetUserCampaigns, null);
                    }
                }
            }
        } catch (Exception e) {
            SdkUtils.logInfo("CyveriaSDK", new StringBuilder("Error in displaying lauch bar deatils ").append(e.getMessage()).toString());
        }

        return;
    }

    /**
     * Forced show. The given activity also becomes the shared context.
     */
    protected static void openCampaign(Activity activity, String campaignName) {
        currentActivity = activity;
        appContext = activity;
        showCampaign(campaignName, true, false);
        return;
    }

    /**
     * A null key is read from the properties file. Campaign details are marked not ready until a
     * server response sets them again.
     */
    public static void init(Context context, String key) {
        if (context == null) {
            SdkUtils.logInfo("CyveriaSDK", "context should not be null");
        } else {
            try {
                appContext = context;
                CampaignLauncher.getPreferences().setCampaignDetailsReady(false);
                if (key == null) {
                    key = loadAppKey(context);
                }

                // Offline: the key is stored and local details synced. The network calls, the
                // referrer claim and shake registration are skipped.
                if (!SdkUtils.isNetworkConnected(context)) {
                    if (!TextUtils.isEmpty(key)) {
                        appKey = key.trim();
                        syncUserDetails();
                    }

                    return;
                }

                if (!TextUtils.isEmpty(key)) {
                    appKey = key.trim();
                    syncUserDetails();
                    // true counts this call as a launch. The first launch date is set once and the
                    // launch count goes up by one.
                    refreshUserAndCount(true);
                }

                if (ReferralSdk.jsonCallback != null) {
                    // Sends nothing when no user key is stored.
                    claimReferrerReward();
                }

                if ((SdkUtils.debugMode) && (!ShakeDetector.isRegistered())) {
                    ShakeDetector.register(appContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return;
    }

    protected static void fetchWomCampaignAsync(String campaignName) {
        new WomFetchThread(campaignName).start();
        return;
    }

    /**
     * Forced requests report through dispatchSecondaryResult and clear queuedForcedLaunch. Normal
     * ones report through dispatchResult. Paths taken while ApiResponseHandler.requestInFlight is set
     * dispatch nothing here.
     */
    protected static void showCampaign(String campaignName, boolean isForced, boolean reserved) {
        try {
            if (currentActivity == null) {
                SdkUtils.logInfo("CyveriaSDK", "activity should not be null");
                if (isForced) {
                    queuedForcedLaunch = null;
                    ReferralSdk.dispatchSecondaryResult(null);
                } else {
                    ReferralSdk.dispatchResult(null);
                }
            } else {
                CampaignParser.queueLaunch(campaignName, isForced);
                // Non-forced requests other than Word of Mouth need campaign details to be ready.
                // While a request is in flight nothing is dispatched.
                if ((!isForced) && (!campaignName.equalsIgnoreCase(CampaignType.Word_of_Mouth.toString())) && (!CampaignLauncher.getPreferences().isCampaignDetailsReady())) {
                    if (!ApiResponseHandler.requestInFlight) {
                        ReferralSdk.dispatchResult(null);
                    }
                } else {
                    String campaignId = CampaignLauncher.mapCampaignName(campaignName, true);
                    // A stored id of the literal text "null" counts as missing.
                    if ((campaignId != null) && (!campaignId.equals("null"))) {
                        // A cached Word of Mouth campaign is served without reading storage.
                        // Forced shows skip the launch conditions.
                        if ((campaignName.equalsIgnoreCase(CampaignType.Word_of_Mouth.toString())) && (CampaignState.currentCampaign != null)) {
                            if (isForced) {
                                ReferralSdk.dispatchSecondaryResult(CampaignState.currentCampaign);
                            } else if (CampaignLauncher.meetsLaunchConditions(CampaignState.currentCampaign)) {
                                ReferralSdk.dispatchResult(CampaignState.currentCampaign);
                            } else {
                                ReferralSdk.dispatchResult(null);
                            }
                        } else {
                            new CampaignFetchThread(campaignId, campaignName, isForced).start();
                        }
                    } else if ((!ApiResponseHandler.requestInFlight) && (!TextUtils.isEmpty(CampaignState.getAppKey()))) {
                        // No campaign id yet, but an app key exists: fetch user data without
                        // counting a launch.
                        CampaignLauncher.refreshUserAndCount(false);
                    } else if (!ApiResponseHandler.requestInFlight) {
                        if (isForced) {
                            queuedForcedLaunch = null;
                            ReferralSdk.dispatchSecondaryResult(null);
                        } else {
                            ReferralSdk.dispatchResult(null);
                        }

                        SdkUtils.logInfo("CyveriaSDK", new StringBuilder("you don\'t have any active campaigns for ").append(campaignName).toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception reports null through dispatchResult, even for a forced show.
            ReferralSdk.dispatchResult(null);
        }

        return;
    }

    /**
     * Each rule field that is non-null must pass. The fields checked, in order: daysAfterLaunchRule
     * (days after first launch), numberOfLaunchesRule (number of launches), everyNDaysRule (every N
     * days), remindMeLaterRule (remind me later) and couponsPerUser (days since coupon).
     * showCampaignForRule and remindLaterLimitRule hold the impression and remind-later limits.
     * campaignId is used to find stored per-campaign records.
     */
    public static boolean meetsLaunchConditions(ReferralData campaign) {
        // Value returned when a check throws; it depends on how far the checks got.
        boolean resultOnError = false;
        try {
            boolean conditionChecked = false;
            if (campaign.daysAfterLaunchRule != null) {
                if (!CampaignLauncher.checkDaysAfterLaunch(campaign.daysAfterLaunchRule)) {
                    SdkUtils.logInfo("CyveriaSDK", "DaysAfterlaunch condition failed");
                    return false;
                }

                conditionChecked = true;
            }

            resultOnError = conditionChecked;
            if (campaign.numberOfLaunchesRule != null) {
                if (!CampaignLauncher.checkNumberOfLaunches(campaign.numberOfLaunchesRule)) {
                    SdkUtils.logInfo("CyveriaSDK", "NumberofLaunches condition failed");
                    return false;
                }

                resultOnError = true;
            }

            if (campaign.everyNDaysRule != null) {
                if (!CampaignLauncher.checkEveryNDays(campaign.everyNDaysRule)) {
                    SdkUtils.logInfo("CyveriaSDK", "ForEveryNDays condition failed");
                    return false;
                }

                resultOnError = true;
            }

            if ((campaign.remindMeLaterRule != null) && (!CampaignLauncher.checkRemindMeLater(campaign.remindMeLaterRule, campaign.campaignId))) {
                SdkUtils.logInfo("CyveriaSDK", "OnRemindMeLater condition failed");
                return false;
            }

            resultOnError = true;
            if ((campaign.couponsPerUser != null) && (!CampaignLauncher.checkCouponsPerUser(campaign.couponsPerUser, campaign.campaignId))) {
                SdkUtils.logInfo("CyveriaSDK", "CouponsperUser condition failed");
                return false;
            }

            if (!CampaignLauncher.checkMaxImpressions(campaign.showCampaignForRule, campaign.remindLaterLimitRule, campaign.campaignId)) {
                SdkUtils.logInfo("CyveriaSDK", "Failed max impressions or max remind later clicks");
                return false;
            }

            return true;
        } catch (Exception e) {
            return resultOnError;
        }
    }

    /**
     * Stored details are ';'-separated entries with '&'-separated fields. Field 0 is the campaign
     * id and field 2 a date. The rule has the form "value-operatorCode". No matching entry, or any
     * parse error, passes.
     */
    private static boolean checkRemindMeLater(String rule, String campaignId) {
        boolean passed = true;
        try {
            if (rule != null) {
                String details = CampaignLauncher.getPreferences().getRemindLaterCampaignDetails();
                if (details != null) {
                    String[] entries = details.split(";");
                    int count = entries.length;
                    int index = 0;
                    while (index < count) {
                        String entry = entries[index];
                        if (entry.split("&")[0].equals(campaignId)) {
                            String[] ruleParts = rule.split("-");
                            return CampaignLauncher.checkRangeCondition(entry.split("&")[2], false, ruleParts[0], -1, Integer.parseInt(ruleParts[1]));
                        }

                        index++;
                    }
                }
            }
        } catch (Exception e) {
        }

        return passed;
    }

    /**
     * Stored records are ':'-separated entries of the form "id-impressions-remindLaterClicks". A
     * limit is the part before '-', and an empty limit means 0, no limit. This uses the prefs
     * field directly, so getPreferences must already have run. Example: record "42-3-1" with an
     * impression limit of 3 fails, because 3 >= 3.
     */
    private static boolean checkMaxImpressions(String maxImpressions, String maxRemindLater, String campaignId) {
        boolean passed = true;
        try {
            String previous = CampaignLauncher.prefs.getCampaignsPrevious();
            int impressionLimit;
            if (!TextUtils.isEmpty(maxImpressions)) {
                impressionLimit = Integer.parseInt(maxImpressions.split("-")[0]);
            } else {
                impressionLimit = 0;
            }

            int remindLaterLimit;
            if (!TextUtils.isEmpty(maxRemindLater)) {
                remindLaterLimit = Integer.parseInt(maxRemindLater.split("-")[0]);
            } else {
                remindLaterLimit = 0;
            }

            if (previous != null) {
                String[] entries = previous.split(":");
                for (String entry : entries) {
                    String[] counts = entry.split("-");
                    if ((counts[0] != null) && (counts[0].equals(campaignId))) {
                        if ((impressionLimit == 0) && (remindLaterLimit == 0)) {
                            return passed;
                        }

                        if ((impressionLimit == 0) && (remindLaterLimit != 0)) {
                            if (Integer.parseInt(counts[2]) >= remindLaterLimit) {
                                passed = false;
                            }

                            return passed;
                        }

                        if ((impressionLimit != 0) && (remindLaterLimit == 0)) {
                            if (Integer.parseInt(counts[1]) >= impressionLimit) {
                                passed = false;
                            }

                            return passed;
                        }

                        // With both limits set, reaching either one fails. A campaign with no
                        // record passes.
                        if ((Integer.parseInt(counts[1]) >= impressionLimit) || (Integer.parseInt(counts[2]) >= remindLaterLimit)) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passed;
    }

    /**
     * Elapsed time is in whole days, truncated by integer division. With useCount only equalto is
     * decided here: it passes when the count in upper is at least lower. For other operators
     * elapsed stays 0 when useCount is set. inbetween excludes both ends: for 7,10 only 8 or 9
     * days pass.
     */
    private static boolean checkDaysCondition(String date, boolean useCount, int lower, int upper, int operatorCode) {
        boolean passed = true;
        try {
            RuleOperator operator = RuleOperator.fromCode(operatorCode);
            long elapsed = 0;
            if (!useCount) {
                elapsed = ((SdkUtils.getCurrentTime() - SdkUtils.parseToMillis(date)) / SdkUtils.oneDayMillis);
            } else if (operator == RuleOperator.equalto) {
                if (upper < lower) {
                    passed = false;
                }

                return passed;
            }

            if (operator == RuleOperator.lessthan) {
                if (elapsed >= lower) {
                    passed = false;
                }
            } else if (operator == RuleOperator.greaterthan) {
                if (elapsed <= lower) {
                    passed = false;
                }
            } else if (operator == RuleOperator.equalto) {
                if (elapsed < lower) {
                    passed = false;
                }
            } else if ((operator == RuleOperator.inbetween) && ((elapsed <= lower) || (elapsed >= upper))) {
                passed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passed;
    }

    /**
     * range is either "a" or "a,b", for example "5,10" gives lower 5 and upper 10. A parse error
     * passes.
     */
    private static boolean checkRangeCondition(String date, boolean useCount, String range, int upper, int operatorCode) {
        boolean passed = true;
        try {
            if (!range.contains(",")) {
                passed = CampaignLauncher.checkDaysCondition(date, useCount, Integer.parseInt(range), upper, operatorCode);
            } else {
                String[] bounds = range.split(",");
                passed = CampaignLauncher.checkDaysCondition(date, useCount, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]), operatorCode);
            }
        } catch (Exception e) {
        }

        return passed;
    }

    /**
     * True when no date is stored, or less than one interval has passed since it (a week for
     * location, half an hour otherwise). A future date also counts. Errors return false.
     */
    public static boolean isWithinCheckInterval(boolean forLocation) {
        boolean over = false;
        try {
            String lastDate;
            if (forLocation) {
                lastDate = CampaignLauncher.getPreferences().getLocationDate();
            } else {
                lastDate = CampaignLauncher.getPreferences().getLastCampaignCheckedDate();
            }

            if (TextUtils.isEmpty(lastDate)) {
                over = true;
            } else {
                long interval;
                if (forLocation) {
                    interval = SdkUtils.oneWeekMillis;
                } else {
                    interval = SdkUtils.halfHourMillis;
                }

                // Example: 20 minutes / 30 minutes = 0, so true. 45 minutes gives 1, so false.
                if (((SdkUtils.getCurrentTime() - SdkUtils.parseToMillis(lastDate)) / interval) <= 0) {
                    over = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return over;
    }

    protected static void saveLaunchDate() {
        CampaignLauncher.getPreferences().setLastLaunchDate(SdkUtils.formatDate(new Date()));
        return;
    }

    /**
     * Clears queuedLaunch, then does a non-forced show.
     */
    protected static void launchCampaign(String campaignName) {
        try {
            queuedLaunch = null;
            CampaignLauncher.showCampaign(campaignName, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Days of "0" switch the check off. Stored entries are ';'-separated "id%date". The check
     * fails until the given number of whole days have passed since that date. Non-numeric days
     * pass.
     */
    private static boolean checkCouponsPerUser(String days, String campaignId) {
        boolean passed = true;
        try {
            if (Integer.parseInt(days) != 0) {
                String distributed = CampaignLauncher.getPreferences().getCouponsDistributed();
                if ((distributed != null) && (!TextUtils.isEmpty(days))) {
                    String[] entries = distributed.split(";");
                    for (String entry : entries) {
                        String[] parts = entry.split("%");
                        if ((parts[0] != null) && (parts[0].equals(campaignId)) && (!TextUtils.isEmpty(parts[1]))) {
                            if (((SdkUtils.getCurrentTime() - SdkUtils.parseToMillis(parts[1])) / SdkUtils.oneDayMillis) < Integer.parseInt(days)) {
                                passed = false;
                            }

                            return passed;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return passed;
    }

    /**
     * When nothing is stored, the first record is always "id-1-0", whatever remindLater is. A
     * campaign missing from an existing list is not added. Example: "42-3-1" becomes "42-4-1" for
     * an impression.
     */
    protected static void incrementCampaignCount(String campaignId, boolean remindLater) {
        try {
            String previous = CampaignLauncher.prefs.getCampaignsPrevious();
            if (previous == null) {
                CampaignLauncher.prefs.setCampaignsPrevious(new StringBuilder(String.valueOf(campaignId)).append("-1-0").toString());
            } else {
                String[] entries = previous.split(":");
                int count = entries.length;
                int index = 0;
                while (index < count) {
                    String entry = entries[index];
                    String[] counts = entry.split("-");
                    if ((counts[0] != null) && (counts[0].equals(campaignId))) {
                        if (!remindLater) {
                            counts[1] = String.valueOf(Integer.parseInt(counts[1]) + 1);
                        } else {
                            counts[2] = String.valueOf(Integer.parseInt(counts[2]) + 1);
                        }

                        entries[index] = new StringBuilder(String.valueOf(counts[0])).append("-").append(counts[1]).append("-").append(counts[2]).toString();
                        CampaignLauncher.prefs.setCampaignsPrevious(TextUtils.join(":", entries));
                        break;
                    }

                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * requestInFlight is set before the request is sent, so showCampaign dispatches nothing while the
     * request is in flight. Without an app key no request is made.
     */
    private static void refreshUserAndCount(boolean countLaunch) {
        ApiClient client = new ApiClient(appContext);
        try {
            if ((TextUtils.isEmpty(CampaignState.getUserKey())) && (!TextUtils.isEmpty(CampaignState.getAppKey()))) {
                ApiResponseHandler.requestInFlight = true;
                client.executeAsync(ApiEndpoint.GetUser, null);
            } else if ((!TextUtils.isEmpty(CampaignState.getAppKey())) && (!TextUtils.isEmpty(CampaignState.getUserKey()))) {
                ApiResponseHandler.requestInFlight = true;
                client.executeAsync(ApiEndpoint.GetUserCampaigns, null);
            }

            if (countLaunch) {
                if (CampaignLauncher.getPreferences().getFirstLaunchDate() == null) {
                    CampaignLauncher.getPreferences().setFirstLaunchDate(SdkUtils.formatDate(new Date()));
                }

                CampaignLauncher.getPreferences().setLaunchesCount(CampaignLauncher.getPreferences().getLaunchesCount() + 1);
            }
        } catch (Exception e) {
        }

        return;
    }

    protected static void claimReferrerReward() {
        if (!TextUtils.isEmpty(CampaignState.getUserKey())) {
            new ApiClient(appContext).executeAsync(ApiEndpoint.ClaimReferrerReward, null);
        }

        return;
    }

    protected static void recordImpressionsClicks(String campaignId) {
        new ApiClient(appContext).executeAsync(ApiEndpoint.RecordImpressionsClicks, new String[]{campaignId, "false", "true"});
        return;
    }

    protected static void registerDebug() {
        new ApiClient(appContext).executeAsync(ApiEndpoint.debugregister, null);
        return;
    }

    protected static void updateReferrerKey(String key) {
        new ApiClient(appContext).executeAsync(ApiEndpoint.UpdateReferrerKey, new String[]{key});
        return;
    }

    public static void showPendingCampaign() {
        if (CampaignState.getReferralInfo() != null) {
            ReferralSdk.notifyWomResult(CampaignState.getReferralInfo());
        }

        return;
    }

    /**
     * Without a comma, a nonzero N only needs one whole day since the last launch; N is not
     * compared. With a comma, the text after it is the unit for checkElapsedSince.
     */
    private static boolean checkEveryNDays(String rule) {
        boolean passed = true;
        try {
            if (!rule.contains(",")) {
                if (Integer.parseInt(rule.split("-")[0]) != 0) {
                    passed = CampaignLauncher.checkElapsedSince("days");
                }
            } else {
                passed = CampaignLauncher.checkElapsedSince(rule.split(",")[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passed;
    }

    /**
     * Passes when no last launch date is stored or at least one whole unit has passed. Unknown
     * units count as days. Example: 90 minutes ago passes for "hours" (1) and fails for "days"
     * (0).
     */
    private static boolean checkElapsedSince(String unit) {
        boolean passed = true;
        try {
            String lastLaunch = CampaignLauncher.getPreferences().getLastLaunchDate();
            if ((!TextUtils.isEmpty(lastLaunch)) && (unit != null)) {
                long interval = SdkUtils.oneDayMillis;
                if (unit.equalsIgnoreCase("hours")) {
                    interval = SdkUtils.oneHourMillis;
                }

                if (unit.equalsIgnoreCase("days")) {
                    interval = SdkUtils.oneDayMillis;
                }

                if (unit.equalsIgnoreCase("weeks")) {
                    interval = SdkUtils.oneWeekMillis;
                }

                if (unit.equalsIgnoreCase("months")) {
                    interval = SdkUtils.oneMonthMillis;
                }

                if (((SdkUtils.getCurrentTime() - SdkUtils.parseToMillis(lastLaunch)) / interval) > 0) {
                    return passed;
                }

                passed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passed;
    }

    /**
     * Created on first use from appContext, so init, showLaunchBar or openCampaign must set
     * appContext first.
     */
    static UserDetailsStore getPreferences() {
        if (CampaignLauncher.prefs == null) {
            CampaignLauncher.prefs = new UserDetailsStore(appContext);
        }

        return CampaignLauncher.prefs;
    }

    /**
     * The rule has the form "days-operatorCode". Zero or negative days, or no first launch date,
     * passes.
     */
    private static boolean checkDaysAfterLaunch(String rule) {
        boolean passed = true;
        try {
            String firstLaunch = CampaignLauncher.getPreferences().getFirstLaunchDate();
            String[] parts = rule.split("-");
            if ((firstLaunch != null) && (Integer.parseInt(parts[0]) > 0)) {
                passed = CampaignLauncher.checkRangeCondition(firstLaunch, false, parts[0], -1, Integer.parseInt(parts[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return passed;
    }

    /**
     * A stored key that differs from the new app key clears the user details store before the new
     * key is saved.
     */
    private static void syncUserDetails() {
        String storedKey = CampaignLauncher.getPreferences().getApiKey();
        if ((storedKey != null) && ((appKey != null) && (!appKey.equals(storedKey)))) {
            CampaignLauncher.getPreferences();
            UserDetailsStore.clearPreferences(appContext, "cyveria_userdetails");
        }

        CampaignLauncher.getPreferences().setApiKey(appKey);
        CampaignState.loadIdentity(appContext);
        if (CampaignState.getUserKey() == null) {
            if (!TextUtils.isEmpty(null)) {
                CampaignState.setUserKey(null);
                CampaignLauncher.getPreferences().setUserKey(null);
            }
        }

        return;
    }

    /**
     * A threshold below 2 skips the check. Otherwise the stored launch count is compared with the
     * threshold.
     */
    private static boolean checkNumberOfLaunches(String rule) {
        boolean passed = true;
        try {
            String[] parts = rule.split("-");
            int operatorCode = Integer.parseInt(parts[1]);
            if (Integer.parseInt(parts[0]) >= 2) {
                passed = CampaignLauncher.checkRangeCondition(null, true, parts[0], CampaignLauncher.getPreferences().getLaunchesCount(), operatorCode);
            }
        } catch (Exception e) {
        }

        return passed;
    }
}
