/*
 * Turns server JSON responses into stored SDK state and cached campaign images. Handlers such as
 * handleRegistration, saveReferrerDetails and handleCampaigns parse a JSON string and write fields
 * through a UserDetailsStore. For campaigns they also download images over URL streams and save
 * them as JPEG files under imageDirectory on external storage. The static helpers share the
 * Context kept in appContext, so an instance must be built with a non-null Context before any
 * download or save runs. When the campaign list changes, deleteStaleImages removes the files and
 * stored JSON of campaigns no longer listed, and handleRiStatus purges all of them when the server
 * status parses as false.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseHandler {
    /**
     * Static so the static download and save helpers can check network and storage state; each
     * constructor call with a non-null Context replaces it for every instance.
     */
    private static Context appContext;
    /**
     * Stays null when the constructor gets a null Context, and calls that then reach userDetails
     * raise NullPointerException.
     */
    private UserDetailsStore userDetails;
    protected static boolean requestInFlight = false;
    /**
     * Root of the image cache; deleteStaleImages builds this same path on its own, so the two must
     * stay in step or stale files will not be found.
     */
    protected static String imageDirectory = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/androidlav";

    // Constructor
    public ApiResponseHandler(final Context context) {
        // A null Context leaves the static appContext as it was and this instance's userDetails
        // null.
        if (context != null) {
            appContext = context;
            userDetails = new UserDetailsStore(context);
        }
    }

    private static List<AccountInfo> parseReferredUsers(final JSONArray referredUsersJson) {
        try {
            List<AccountInfo> referredUsers = new ArrayList<AccountInfo>();
            if (referredUsersJson.equals(null)) {
                return null;
            }
            for (int i = 0; i < referredUsersJson.length(); i++) {
                JSONObject referredUser = referredUsersJson.getJSONObject(i);
                AccountInfo user = new AccountInfo();

                // On Android, getString on a JSON null gives the text "null", so both empty and
                // "null" count as absent; a missing key throws and the whole result becomes null.
                if (!TextUtils.isEmpty(referredUser.getString("name")) && !referredUser.getString("name").equals("null")) {
                    user.name = CampaignParser.urlDecode(referredUser.getString("name"));
                }

                if (!TextUtils.isEmpty(referredUser.getString("emailid")) && !referredUser.getString("emailid").equals("null")) {
                    user.emailId = referredUser.getString("emailid");
                }
                // Image and date are copied as given, with no check for the text "null".
                user.profileImage = referredUser.getString("profileimage");
                user.registrationDate = referredUser.getString("regdate");

                referredUsers.add(user);
            }
            return referredUsers;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Invokes the callback queued in CampaignLauncher once with its queued name, then clears it,
     * so a second call does nothing until something is queued again.
     */
    public static void runQueuedLaunch() {
        if (CampaignLauncher.queuedLaunch != null) {
            CampaignLauncher.queuedLaunch.onValue(CampaignLauncher.queuedCampaignName);
            CampaignLauncher.queuedLaunch = null;
        }
    }

    private static void saveBitmap(final Bitmap finalBitmap, final String filename) {
        try {
            // Nothing is written when storage is not writable, and every failure below is
            // swallowed, so callers cannot tell that a save failed.
            if (SdkUtils.isExternalStorageWritable(appContext)) {
                File myDir = new File(imageDirectory);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                FileOutputStream out = null;
                if (filename != null) {
                    File target = new File(myDir, filename);
                    // Refuses names that resolve outside the cache directory, such as "../x.jpg";
                    // out then stays null and nothing is written.
                    if (isWithinDirectory(myDir, target)) {
                        out = new FileOutputStream(target);
                        // Always encoded as JPEG at quality 100, whatever extension the file name
                        // carries.
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception e) {
        }
    }

    private static boolean isWithinDirectory(final File dir, final File file) throws IOException {
        // The trailing separator keeps a sibling such as "/root/androidlav2/a.jpg" from matching
        // the base "/root/androidlav/", and it also means the directory itself does not count as
        // inside. Canonical paths resolve ".." and symbolic links before the prefix test.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Finds the campaigns listed in listOfCampaigns that are absent from newCampaigns; removeAll
     * matches them by GrowthHack equality. For each one it deletes its saved image file and its
     * "appcampaign_" entry.
     */
    private static void deleteStaleImages(final String listOfCampaigns,
                                          final List<GrowthHack> newCampaigns, UserDetailsStore storage,
                                          final boolean removeCampaigns) {
        // Parses the stored list text; removeAll then leaves only campaigns missing from
        // newCampaigns, so an empty newCampaigns marks every stored campaign as stale.
        List<GrowthHack> oldCampaigns = CampaignParser.parseGrowthHacks(listOfCampaigns, null);
        oldCampaigns.removeAll(newCampaigns);
        try {
            int campaignsCount = oldCampaigns.size();
            // Two slots per campaign: slot 2i holds the share image and slot 2i+1 the background,
            // so 3 stale campaigns give 6 slots, and slots left null are skipped below.
            String[] fileNames = new String[(campaignsCount << 1)];
            for (int i = 0; i < campaignsCount; i++) {
                String appCampaignJson = storage.getAppCampaign(oldCampaigns.get(
                        i).campaignId);
                ReferralData campaign = CampaignParser.parseCampaign(
                        appCampaignJson, null, null, null, false);
                // If a campaign's stored JSON cannot be parsed, both its slots stay null and its
                // files remain on disk, though its stored entry is still removed below.
                if (campaign != null) {
                    if (campaign.campaignImageName != null) {
                        // These names must match those used when saving in handleCampaigns
                        // (campaignId + "-" + file name), or the files will not be found.
                        fileNames[i << 1] = campaign.campaignId + "-"
                                + campaign.campaignImageName;
                    }
                    if (campaign.campaignBgImageName != null) {
                        fileNames[(i << 1) + 1] = campaign.campaignId + "-"
                                + campaign.campaignBgImageName;
                    }
                }
            }
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i] == null)
                    continue;
                String fname = fileNames[i];

                String outFileDirectory = Environment
                        .getExternalStorageDirectory()
                        + "/androidlav/"
                        + fname;
                File myFile = new File(outFileDirectory);
                File baseDir = new File(Environment
                        .getExternalStorageDirectory()
                        + "/androidlav");
                // Deletes only files that resolve inside the cache directory and exist; a missing
                // file is passed over quietly.
                if (isWithinDirectory(baseDir, myFile) && myFile.exists()) {
                    myFile.delete();
                }
            }

        } catch (Exception e1) {
        }
        // Runs outside the try, so stored campaign entries are removed even if file deletion threw
        // partway.
        for (int i = 0; i < oldCampaigns.size(); i++) {
            storage.removeAppCampaign(oldCampaigns.get(i).campaignId);
        }
        // handleRiStatus passes true here; handleCampaigns passes false and saves the new list
        // itself.
        if (removeCampaigns) {
            storage.setListOfCampaigns(null);
        }
    }

    protected static boolean downloadImage(String imageUrl, String fileName) {
        // True means a bitmap was decoded, not that it was saved, because saveBitmap swallows its
        // own failures.
        boolean imageDownloaded = false;
        Bitmap bitmap = downloadBitmap(imageUrl);
        if (bitmap != null) {
            saveBitmap(bitmap, fileName);
            imageDownloaded = true;
        }
        return imageDownloaded;
    }

    protected static boolean downloadWordOfMouthImage(String imageUrl,
                                                      String fileName, String campaignType) {
        boolean imageDownloaded = false;
        // imageUrl is relative and is prefixed with SdkUtils.campaignImageUrl. campaignType must be
        // non-null.
        Bitmap bitmap = downloadBitmap(SdkUtils.campaignImageUrl + imageUrl);
        if (bitmap != null) {
            saveBitmap(bitmap, fileName);
            // Only Word_of_Mouth campaigns keep the bitmap in memory for ReferralSdk; other types
            // are only cached on disk.
            if (campaignType.equals(CampaignType.Word_of_Mouth.name())) {
                ReferralSdk.campaignImageBitmap = bitmap;
            }
            imageDownloaded = true;
        }
        return imageDownloaded;
    }

    public static void runQueuedForcedLaunch() {
        if (CampaignLauncher.queuedForcedLaunch != null) {
            CampaignLauncher.queuedForcedLaunch.onValue(CampaignLauncher.queuedForcedCampaignName);
            CampaignLauncher.queuedForcedLaunch = null;
        }
    }

    protected static boolean downloadWordOfMouthBanner(String imageUrl,
                                                       String fileName, String campaignType) {
        boolean imageDownloaded = false;
        // Banner names are relative to growthHacksImageUrl, unlike share images, which use
        // campaignImageUrl; campaignType must be non-null here too.
        Bitmap bitmap = downloadBitmap(SdkUtils.growthHacksImageUrl
                + imageUrl);
        if (bitmap != null) {
            saveBitmap(bitmap, fileName);
            if (campaignType.equals(CampaignType.Word_of_Mouth.name())) {
                ReferralSdk.bannerBitmap = bitmap;
            }
            imageDownloaded = true;
        }
        return imageDownloaded;
    }

    /**
     * Each remind-later entry is "id&days&timestamp", and entries are joined by ";". Days are
     * whole days, truncated by integer division: with days "3", an entry 3.9 days old gives 3,
     * which is not > 3, so it is kept. A malformed entry throws, and the stored string stays
     * unchanged.
     */
    private void removeExpiredCampaigns() {
        try {
            String previousCampaigns = userDetails
                    .getRemindLaterCampaignDetails();
            if (previousCampaigns != null) {
                // Example: "7&3&t1;9&5&t2" splits into two entries with ids 7 and 9 and day limits
                // 3 and 5.
                String[] campaignsSplit = previousCampaigns.split(";");
                // Sized for the case where every entry expires; unused slots stay null, which
                // contains() below tolerates.
                String[] removeCampaign = new String[campaignsSplit.length];
                int removeCampaignCount = 0;
                for (String campaignSplit : campaignsSplit) {
                    String[] fields = campaignSplit.split("&");
                    String days = fields[1];
                    long presentTime = SdkUtils.getCurrentTime();
                    long previousTime = SdkUtils.parseToMillis(fields[2]);
                    long daysBetween = (presentTime - previousTime)
                            / SdkUtils.oneDayMillis;
                    // Example: an entry saved 4.2 days ago with days "3" gives daysBetween 4,
                    // which is greater than 3, so its id is marked for removal.
                    if (daysBetween > Integer.parseInt(days)) {
                        removeCampaign[removeCampaignCount] = fields[0];
                        removeCampaignCount++;
                    }
                }
                String previousCampaignsList = null;
                for (int i = 0; i < campaignsSplit.length; i++) {
                    String[] fields = campaignsSplit[i].split("&");
                    // Filters by id, so if one entry with an id expired, every entry with that
                    // same id is dropped.
                    if (Arrays.asList(removeCampaign).contains(
                            fields[0])) {
                        continue;
                    }
                    // Kept entries are rejoined with ";" in their old order; if all of them
                    // expired the list stays null and null is stored.
                    if (previousCampaignsList == null) {
                        previousCampaignsList = campaignsSplit[i];
                    } else {
                        previousCampaignsList += ";"
                                + campaignsSplit[i];
                    }
                }
                userDetails.setRemindLaterCampaignDetails(previousCampaignsList);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    protected static String parseMessage(final String apiResponseString) {
        String message = null;
        try {
            // Null when the key is missing or the text is not JSON; the error is only printed.
            message = new JSONObject(apiResponseString).getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    protected static String parseReferrerCode(final String data) {
        String referrerCode = null;
        try {
            JSONObject json = new JSONObject(data);
            // The key "ReferrerCode" is case-sensitive; failures give null, as in parseMessage.
            referrerCode = json.getString("ReferrerCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return referrerCode;
    }

    protected static List<ShareItem> parseCoupons(final String response) {
        List<ShareItem> coupons = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // JSONObject.NULL equals null, so an explicit JSON null returns the empty list; a
            // missing key throws from get and also ends with an empty list.
            if (jsonObject.get("coupons").equals(null)) {
                return coupons;
            }
            JSONArray couponsarray = jsonObject.getJSONArray("coupons");
            // A missing field in any coupon stops the loop there, and the coupons already added
            // are still returned.
            for (int i = 0; i < couponsarray.length(); i++) {
                ShareItem couponItem = new ShareItem();
                couponItem.campaignId = couponsarray.getJSONObject(i).getString(
                        "campaignID");
                couponItem.campaignName = couponsarray.getJSONObject(i).getString(
                        "campaignName");
                couponItem.couponCode = couponsarray.getJSONObject(i).getString(
                        "couponCode");
                couponItem.couponUnit = couponsarray.getJSONObject(i).getString(
                        "couponUnit");
                couponItem.couponExpiry = couponsarray.getJSONObject(i).getString(
                        "couponExpiry");
                couponItem.couponValue = couponsarray.getJSONObject(i).getString(
                        "couponValue");
                coupons.add(couponItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coupons;
    }

    protected static JSONObject parseRewards(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Returns the whole response, not just the rewards value, so callers read "rewards"
            // from it themselves; the result is null for a JSON null, a missing key or bad text.
            if (jsonObject.get("rewards").equals(null)) {
                return null;
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static String parseStatsId(final String postResponse) {
        String statsId = null;
        try {
            statsId = new JSONObject(postResponse).getString("statsid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statsId;
    }

    /**
     * Makes up to 3 attempts, and stops early if the network drops. Only SocketTimeoutException
     * causes a retry. Any other exception ends the loop with a null bitmap. Data that cannot be
     * decoded yields null without a retry.
     */
    private static Bitmap downloadBitmap(final String imageUrl) {
        Bitmap bitmap = null;
        int tryCount = 0;
        boolean status = false;
        // Each pass counts as one try, so a URL that keeps timing out is fetched at most 3 times;
        // losing the network between tries ends the loop with whatever bitmap is held, null if
        // none.
        while (SdkUtils.isNetworkConnected(appContext) && tryCount < 3 && !status) {
            try {
                URL url = new URL(imageUrl);
                InputStream inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // status means stop trying, not success, since decodeStream may have returned null
                // here.
                status = true;
            } catch (SocketTimeoutException e) {
            } catch (Exception e) {
                status = true;
            }
            tryCount++;
        }
        return bitmap;
    }

    protected final String handleRegistration(final String postResponse) {
        String userKey = null;
        try {
            JSONObject json = new JSONObject(postResponse);
            userKey = json.getString("userkey");
            // An empty key or the text "null" counts as failure, and null is returned with nothing
            // stored.
            if (!TextUtils.isEmpty(userKey) && !userKey.equals("null")) {
                userDetails.setUserKey(userKey);
                // Removes any saved stats id, so getStatsId returns null after a new registration.
                userDetails.removeStatsId();
                userDetails.setLocationDate(SdkUtils.formatDate(new Date()));
                // "True" in any casing marks the user as referred; a missing hasReferrer throws
                // after the key and date are already committed, and null is then returned.
                userDetails.setReferredUser(json.getString("hasReferrer")
                        .equalsIgnoreCase("True"));
            } else {
                userKey = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            userKey = null;
        }
        return userKey;
    }

    protected final boolean parseSuccess(final String responseString,
                                         final boolean isLocationPost) {
        try {
            if (!TextUtils.isEmpty(responseString)) {
                JSONObject jsonObject = new JSONObject(responseString);
                // Only non-location posts return the parsed flag, and parseBoolean gives true only
                // for "true" in any casing.
                if (!isLocationPost) {
                    return Boolean.parseBoolean(jsonObject.getString("success"));
                } else {
                    // For location posts a true flag only records today as the location date; this
                    // path returns false either way.
                    if (Boolean.parseBoolean(jsonObject.getString("success"))) {
                        userDetails.setLocationDate(SdkUtils.formatDate(new Date()));
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    protected final boolean handleRiStatus(String riKeyResponse) {
        boolean riStatus;
        if (!TextUtils.isEmpty(riKeyResponse)) {
            // Drops newlines and outer spaces so a body such as "true\n" still parses as true.
            riKeyResponse = riKeyResponse.replaceAll("\\n", "").trim();
            riStatus = Boolean.parseBoolean(riKeyResponse);
            userDetails.setRiStatus(riStatus);
            // Anything other than true removes every cached campaign image and entry and clears
            // the campaign list.
            if (!riStatus) {
                deleteStaleImages(userDetails.getListOfCampaigns(),
                        new ArrayList<GrowthHack>(), userDetails, true);
            }
        } else {
            // An empty or null body falls back to the stored value, which is false if it was never
            // set.
            riStatus = userDetails.isRiStatus();
        }
        return riStatus;
    }

    protected final boolean saveReferrerDetails(final String postResponse) {
        try {
            JSONObject jsonObject = new JSONObject(postResponse);
            // The share url is saved before the referrer code check, so it persists even when
            // false is returned.
            String customurl = jsonObject.getString("customurl");
            if (!TextUtils.isEmpty(customurl) && !customurl.equals("null")) {
                userDetails.setAppCustomShareUrl(customurl);
            }
            // Without a referrer code nothing else is stored and the method returns false.
            if (TextUtils.isEmpty(jsonObject.getString("ReferrerCode")) || jsonObject.getString("ReferrerCode").equals("null")) {
                return false;
            }
            String referrerImageUrl = jsonObject.getString("ProfileImage");
            if (!TextUtils.isEmpty(jsonObject.getString("ReferrerName")) && !jsonObject.getString("ReferrerName").equals("null")) {
                userDetails.setReferrerTitle(CampaignParser.urlDecode(jsonObject.getString("ReferrerName")));
            }
            // These getString calls throw on a missing key, which leaves earlier committed fields
            // in place and returns false.
            userDetails.setReferrerDesc(CampaignParser
                    .urlDecode(jsonObject.getString("UserMessage")));
            userDetails.setRewardType(jsonObject.getString("RewardType"));
            userDetails.setFriendReward(jsonObject.getString("FriendReward"));
            userDetails.setFriendRewardUnit(jsonObject
                    .getString("FriendRewardUnit"));
            userDetails.setFriendIncentiveDesc(CampaignParser
                    .urlDecode(jsonObject.getString("FriendIncentiveDesc")));
            userDetails.setReferrerCode(jsonObject.getString("ReferrerCode"));
            userDetails.setFriendRewardEvent(jsonObject
                    .getString("FriendRewardEvent"));
            userDetails.setWelcomeMessage(CampaignParser.urlDecode(jsonObject
                    .getString("WelcomeMessage")));

            String offerTitleColor = jsonObject.getString("OfferTitleColor");
            if (!TextUtils.isEmpty(offerTitleColor)
                    && !offerTitleColor.equals("null")) {
                userDetails.setOfferTitleColor(offerTitleColor);
            }
            String offerDescriptionColor = jsonObject
                    .getString("OfferDescriptionColor");
            if (!TextUtils.isEmpty(offerDescriptionColor)
                    && !offerDescriptionColor.equals("null")) {
                userDetails.setOfferDescriptionColor(offerDescriptionColor);
            }
            String campaignBgColor = jsonObject.getString("CampaignBGColor");
            if (!TextUtils.isEmpty(campaignBgColor)
                    && !campaignBgColor.equals("null")) {
                userDetails.setCampaignBgColor(campaignBgColor);
            }
            userDetails.setExistingUser(jsonObject.getString("isExistingUser")
                    .equalsIgnoreCase("true"));

            if (!TextUtils.isEmpty(referrerImageUrl) && !referrerImageUrl.equals("null")) {
                userDetails.setReferrerImageUrl(referrerImageUrl);
                // Downloads on the calling thread and blocks until up to 3 tries finish.
                ReferralSdk.referrerBitmap = downloadBitmap(referrerImageUrl);
            }
            // True only for a new user, that is, when isExistingUser is not "true" in any casing.
            return jsonObject.getString("isExistingUser").equalsIgnoreCase(
                    "true") ? false : true;

        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return false;
    }

    protected final CampaignBundle parseUserPoints(final String postResponse) {
        CampaignBundle userPoints = new CampaignBundle();
        try {
            JSONObject jsonObject = new JSONObject(postResponse);
            // Only the first userpoints element is read; an empty array leaves the bundle's point
            // fields at their defaults.
            if (!jsonObject.get("userpoints").equals(null)) {
                JSONArray pointsInfo = jsonObject.getJSONArray("userpoints");
                if (pointsInfo.length() > 0) {
                    userPoints.totalPoints = pointsInfo.getJSONObject(0)
                            .getString("total");
                    userPoints.pendingPoints = pointsInfo.getJSONObject(0).getString(
                            "pending");
                    userPoints.claimedPoints = pointsInfo.getJSONObject(0)
                            .getString("claimed");
                    userPoints.pointsToRedeem = pointsInfo.getJSONObject(0).getString(
                            "toredeem");
                    if (!pointsInfo.getJSONObject(0).get("rewardtype")
                            .equals(null)) {
                        userPoints.rewardType = CampaignParser
                                .urlDecode(pointsInfo.getJSONObject(0)
                                        .getString("rewardtype"));
                    }
                }
            }
            // Runs after points parsing, so a failure there skips referred users too, and the
            // bundle is returned with whatever was filled.
            if (!jsonObject.get("referredusers").equals(null)) {
                userPoints.referredUsers = parseReferredUsers(jsonObject
                        .getJSONArray("referredusers"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPoints;
    }

    /**
     * With campaigndata present, each listed userPoints's JSON is stored under its id and its images
     * are downloaded. Then stale campaigns are pruned, the list is saved, expired remind-later
     * entries are dropped, and the Word_of_Mouth fetch starts. Without campaigndata, campaigns
     * come from storeWomCampaigns instead.
     */
    protected final boolean handleCampaigns(final String response) {
        boolean campaignDetailsFetched = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing currentcampaigns key throws, and the catch returns false.
            JSONArray currentCampaignsArray = jsonObject.getJSONArray("currentcampaigns");
            // The old list is read from CampaignState before setListOfCampaigns overwrites the
            // stored copy below.
            String storedCampaigns = CampaignState.getListOfCampaigns();
            List<GrowthHack> currentCampaigns = CampaignParser.parseGrowthHacks(null, currentCampaignsArray);
            if (currentCampaignsArray.length() <= 0) {
                // "[]" is the text of an empty JSONArray, so an empty stored list leaves nothing
                // to prune.
                if (storedCampaigns == null || storedCampaigns.equals("[]")) {
                    return false;
                }
                // Every stored campaign is stale here because currentCampaigns is empty; the
                // stored list itself is left as is.
                deleteStaleImages(storedCampaigns, currentCampaigns, userDetails, false);
                SdkUtils.logInfo("CyveriaSDK",
                        "you don't have any active campaigns.");
                return false;
            }
            // A JSON null campaigndata falls through to the storeWomCampaigns branch, while a
            // missing key throws and returns false.
            if (currentCampaigns.size() > 0 && !jsonObject.get("campaigndata").equals(null)) {
                JSONArray campaignsData = jsonObject.getJSONArray("campaigndata");
                for (int i = 0; i < currentCampaigns.size(); i++) {
                    int campaignindex = CampaignParser.indexOfCampaign(
                            currentCampaigns.get(i).campaignId, campaignsData);
                    // Campaigns absent from campaigndata are skipped: no JSON is stored and no
                    // images are fetched for them.
                    if (campaignindex == -1)
                        continue;
                    // The raw JSON is stored before parsing, so it is kept even if parseCampaign
                    // returns null.
                    userDetails.setAppCampaign(currentCampaigns.get(i).campaignId,
                            campaignsData.getJSONObject(campaignindex)
                                    .toString());
                    ReferralData campaign = CampaignParser.parseCampaign(null, campaignsData
                            .getJSONObject(campaignindex), null, null, false);
                    if (campaign == null) {
                        continue;
                    }
                    campaign.growthHackType = currentCampaigns.get(i).growthHackType;
                    if (campaign.growthHackType
                            .equals(CampaignType.Word_of_Mouth.name())) {
                        // Clears the in-memory Word_of_Mouth bitmaps so that one which fails to
                        // download is not left over from an earlier fetch.
                        ReferralSdk.bannerBitmap = null;
                        ReferralSdk.campaignImageBitmap = null;
                    }
                    if (!campaign.skipImages) {
                        // The share image result is returned if the banner download fails
                        campaignDetailsFetched = TextUtils
                                .isEmpty(campaign.campaignImageName)
                                && TextUtils.isEmpty(campaign.campaignBgImageName);
                        // The "No-Image.png" placeholder name, in any casing, is never downloaded.
                        if (!TextUtils.isEmpty(campaign.campaignImageName)
                                && !campaign.campaignImageName
                                .equalsIgnoreCase("No-Image.png")) {
                            campaignDetailsFetched = downloadWordOfMouthImage(
                                    campaign.campaignImageName, campaign.campaignId + "-"
                                            + campaign.campaignImageName,
                                    campaign.growthHackType);
                        }
                        if (!TextUtils.isEmpty(campaign.campaignBgImageName)
                                && !campaign.campaignBgImageName
                                .equalsIgnoreCase("No-Image.png")) {
                            // The banner result is not used; only the share image download sets
                            // campaignDetailsFetched.
                            downloadWordOfMouthBanner(campaign.campaignBgImageName,
                                    campaign.campaignId + "-" + campaign.campaignBgImageName,
                                    campaign.growthHackType);
                        }
                    }
                    try {
                        // Social images are saved under campaignId-instagram, campaignId-pinterest
                        // and campaignId-twitter.jpg.
                        if (SdkUtils.isExternalStorageWritable(appContext)) {
                            if (!TextUtils.isEmpty(campaign.instagramImageUrl)) {
                                downloadImage(campaign.instagramImageUrl, campaign.campaignId
                                        + "-instagram");
                            }
                            if (!TextUtils.isEmpty(campaign.pinterestImageUrl)) {
                                downloadImage(campaign.pinterestImageUrl, campaign.campaignId
                                        + "-pinterest");
                            }
                            if (!TextUtils.isEmpty(campaign.twitterImageUrl)) {
                                downloadImage(campaign.twitterImageUrl, campaign.campaignId
                                        + "-twitter.jpg");
                            }

                        }
                    } catch (Exception e2) {
                        SdkUtils.logInfo("CyveriaSDK",
                                "Sorry, problem occured while getting campaigns.");
                        // Returns true at once, skipping the later campaigns, the pruning, the
                        // list save and the launch dates.
                        return true;
                    }
                    // Each campaign that gets here sets the flag to true, whatever the image
                    // downloads returned.
                    campaignDetailsFetched = true;
                }
                if (storedCampaigns != null && !storedCampaigns.equals("[]")) {
                    // Pruning compares the old list with the new one before the new list is saved.
                    deleteStaleImages(storedCampaigns, currentCampaigns, userDetails, false);
                }
                userDetails.setListOfCampaigns(currentCampaignsArray.toString());
                // Runs after the new list is saved, and catches its own failures.
                removeExpiredCampaigns();
                // Started once per successful handling, after all campaign data is stored.
                CampaignLauncher
                        .fetchWomCampaignAsync(CampaignType.Word_of_Mouth
                                .toString());
            } else if (currentCampaigns.size() > 0) {
                try {
                    CampaignParser.storeWomCampaigns(userDetails, appContext);
                } catch (Exception e2) {
                    SdkUtils.logInfo("CyveriaSDK",
                            "Sorry, problem occured while getting campaigns.");
                    return true;
                }
                campaignDetailsFetched = true;
            }
            // Overwritten on every call that gets this far, so it holds the date of the latest
            // full handling.
            userDetails.setFirstLaunchDate(SdkUtils.formatDate(new Date()));
            // "False" in any casing shows the badge; a missing whitelabel key throws, and the
            // catch returns the flag as set so far.
            userDetails.setBadgeShown(jsonObject.getString("whitelabel")
                    .equalsIgnoreCase("False"));
        } catch (Exception e1) {
            SdkUtils.logInfo("CyveriaSDK",
                    "Sorry, problem occured while getting campaigns.");
            // Returns whatever campaignDetailsFetched held when the error struck, so campaigns
            // already processed can still yield true.
            return campaignDetailsFetched;
        }
        return campaignDetailsFetched;
    }

}
