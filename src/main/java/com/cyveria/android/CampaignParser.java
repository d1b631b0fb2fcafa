/*
 * Turns campaign JSON from the server or the local store into ReferralData, RewardItem and
 * GrowthHack objects, and queues offline records as JSON arrays in UserDetailsStore. parseCampaign
 * is the centre: it reads the campaign fields, URL-decodes texts before filling placeholders, and
 * builds the share base URL. It then hands the social actions to parseSocialActions and the
 * targeting rules to parseTargeting, and loads images through loadCachedImage. storeWomCampaigns
 * walks the stored growth hack list, parses each campaign in simple mode and starts downloads for
 * images not already cached. Most methods catch their own exceptions and return null, -1, a
 * default or a partial result instead of throwing.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CampaignParser {

    /**
     * Returns the displayOrder of the first item whose socialActionName matches the ShareTarget name
     * for the package, ignoring case. If nothing matches, or the lookup throws (for example an unknown
     * package), it returns 1000.
     */
    public static int getActionOrder (List<RewardItem> rewardItems, String packageName) {
        try {
            for (int i = 0; i < rewardItems.size(); i++) {
                // The ShareTarget lookup runs again for each item, so an exception from it on the
                // first pass ends the whole search with the default.
                if (rewardItems.get(i).socialActionName.equalsIgnoreCase(ShareTarget.fromPackageName(packageName).name()))
                    return rewardItems.get(i).displayOrder;
            }
        } catch (Exception ignored) {
        }
        return 1000;
    }

    // Loads a campaign image from external storage, falling back to the bitmaps held in memory.
    private static Bitmap loadCachedImage(String imageType, String imageUrl, String campaignId, Context context) {
        Bitmap b = null;
        // Builds a path such as <external>/androidlav/42-a.png for campaign "42" and image
        // "a.png". storeWomCampaigns downloads with the same campaignId + "-" + url name, so the
        // two must change together.
        String imagePath = Environment.getExternalStorageDirectory() + "/androidlav/" + campaignId + "-" + imageUrl;
        File imageFile = new File(imagePath);
        // The in-memory bitmaps are used only when the file is missing or storage is not writable.
        // If the file exists but decoding gives null or throws, null is returned and the memory
        // fallback is not tried. Any imageType other than the two names yields null on the
        // fallback path.
        if (SdkUtils.isExternalStorageWritable(context) && imageFile.exists()) {
            try {
                b = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            } catch (Exception ignored) {
            }
        } else if (imageType.equals("CampaignImage")) {
            if (ReferralSdk.campaignImageBitmap != null)
                b = ReferralSdk.campaignImageBitmap;
        } else if (imageType.equals("CampaignBGImage")) {
            if (ReferralSdk.bannerBitmap != null)
                b = ReferralSdk.bannerBitmap;
        }
        return b;
    }

    /**
     * Maps each targeting entry to one rule field by a case-insensitive name match and stores
     * "TargetValue-TargetvalueCondition", so value "5" with condition "X" becomes "5-X". Unknown
     * names are ignored, and a repeated name overwrites the earlier value. The passed object is
     * changed in place and also returned, so rules set before an exception are kept.
     */
    private static ReferralData parseTargeting(JSONArray jArray, ReferralData campaignDetails) {
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                String title = json_data.getString("targetName");
                String value = json_data.getString("TargetValue") + "-" + json_data.getString("TargetvalueCondition");

                if (title.equalsIgnoreCase("Days_After_launch"))
                    campaignDetails.daysAfterLaunchRule = value;
                if (title.equalsIgnoreCase("Number_of_Launches"))
                    campaignDetails.numberOfLaunchesRule = value;
                if (title.equalsIgnoreCase("For_Every_NDays"))
                    campaignDetails.everyNDaysRule = value;
                if (title.equalsIgnoreCase("On_RemindMeLater"))
                    campaignDetails.remindMeLaterRule = value;
                if (title.equalsIgnoreCase("Show_Campaign_For"))
                    campaignDetails.showCampaignForRule = value;
                if (title.equalsIgnoreCase("Limit_for_RemindMeLater"))
                    campaignDetails.remindLaterLimitRule = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campaignDetails;
    }

    /**
     * A '+' decodes to a space and %XX sequences decode as UTF-8. A null or malformed value makes
     * decode throw, and the value is then returned unchanged.
     */
    protected static String urlDecode(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Exception ignored) {
        } //urldecode failed
        return value;
    }

    /**
     * Returns the socialActionId of the first CustomLink item, or null if there is none; items itself must
     * not be null.
     */
    public static String getCustomLink(List<RewardItem> items) {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).socialActionName.equalsIgnoreCase(ShareTarget.CustomLink.name()))
                return items.get(i).socialActionId;
        return null;
    }

    /**
     * A matching action whose image is "No-Image.png" is skipped and the search goes on, so a
     * later entry with the same name and a real image can still be returned. A missing key throws,
     * and the method then returns null.
     */
    private static String getShareImageUrl(JSONArray socialactions, String socialActionName) {
        try {
            for (int i = 0; i < socialactions.length(); i++) {
                if (socialactions.getJSONObject(i).getString("socialActionName").equalsIgnoreCase(socialActionName) &&
                        !socialactions.getJSONObject(i).getString("shareImageUrl").equalsIgnoreCase("No-Image.png"))
                    return socialactions.getJSONObject(i).getString("shareImageUrl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The new id is the array length before the append: with 2 stored entries the social action gets id 2.
     * The very first entry gets id "" rather than 0. The social action object itself gains the id.
     * Unparsable stored text aborts the call and leaves the store as it was.
     */
    protected static void appendPendingSocialAction(JSONObject socialAction, Context context) {
        try {
            UserDetailsStore userDetailsStore = new UserDetailsStore(context);
            String previousSocialActions = userDetailsStore.getOldSocialActions();
            // Null means nothing has been stored yet in this slot, so a new one-element array is
            // written.
            if (previousSocialActions != null) {
                JSONArray jsonArray = new JSONArray(previousSocialActions);
                // JSONObject.put returns the same object, so the object that is appended already
                // carries its id.
                jsonArray.put(socialAction.put("id", jsonArray.length()));
                userDetailsStore.setOldSocialActions(jsonArray.toString());
            } else
                userDetailsStore.setOldSocialActions(new JSONArray().put(socialAction.put("id", "")).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append rule as appendPendingSocialAction, kept in the conversion-info slot.
     */
    protected static void appendPendingConversion(JSONObject conversion, Context context) {
        try {
            UserDetailsStore userDetailsStore = new UserDetailsStore(context);
            String previousConversions = userDetailsStore.getSaveConversionInfo();
            if (previousConversions != null) {
                JSONArray jsonArray = new JSONArray(previousConversions);
                jsonArray.put(conversion.put("id", jsonArray.length()));
                userDetailsStore.setSaveConversionInfo(jsonArray.toString());
            } else
                userDetailsStore.setSaveConversionInfo(new JSONArray().put(conversion.put("id", "")).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append rule as appendPendingSocialAction, kept in the queued-referrer slot.
     */
    protected static void appendPendingClick(JSONObject click, Context context) {
        try {
            UserDetailsStore userDetailsStore = new UserDetailsStore(context);
            String previousClicks = userDetailsStore.getQueuedReferrerKey();
            if (previousClicks != null) {
                JSONArray jsonArray = new JSONArray(previousClicks);
                jsonArray.put(click.put("id", jsonArray.length()));
                userDetailsStore.setQueuedReferrerKey(jsonArray.toString());
            } else
                userDetailsStore.setQueuedReferrerKey(new JSONArray().put(click.put("id", "")).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same append rule as appendPendingSocialAction, kept in the update-user-info slot.
     */
    protected static void appendPendingUserInfo(JSONObject userInfo, Context context) {
        try {
            UserDetailsStore userDetailsStore = new UserDetailsStore(context);
            String previousUserInfo = userDetailsStore.getUpdateUserInfo();
            if (previousUserInfo != null) {
                JSONArray jsonArray = new JSONArray(previousUserInfo);
                jsonArray.put(userInfo.put("id", jsonArray.length()));
                userDetailsStore.setUpdateUserInfo(jsonArray.toString());
            } else
                userDetailsStore.setUpdateUserInfo(new JSONArray().put(userInfo.put("id", "")).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each token is "#" + the TitleSource constant + "#", and every occurrence is replaced. Null,
     * empty and the literal text "null" come back untouched. replaceAll treats the replacement as
     * a pattern, where '$' and '\' are special. If a product or store name makes it throw, the
     * outer catch returns the text with only the earlier replacements applied. The app name has
     * its own try, so a failure there keeps the other two replacements.
     */
    private static String replacePlaceholders(String input, Context context) {
        try {
            if (TextUtils.isEmpty(input) || input.equals("null"))
                return input;
            if (input.contains("#" + TitleSource.ProductName + "#"))
                input = input.replaceAll("#" + TitleSource.ProductName + "#", ReferralSdk.productName != null ? ReferralSdk.productName : "");
            if (input.contains("#" + TitleSource.StoreName + "#"))
                input = input.replaceAll("#" + TitleSource.StoreName + "#", ReferralSdk.storeName != null ? ReferralSdk.storeName : "");
            try {
                if (input.contains("#" + TitleSource.AppName + "#"))
                    input = input.replaceAll("#" + TitleSource.AppName + "#", SdkUtils.getAppName(context));
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
        return input;
    }

    /**
     * Only "2" to "5" map to themselves. For example "3" gives 3, while "7", "abc" or null all
     * give 1.
     */
    private static int parseDisplayType(String value) {
        int result = 1;
        try {
            switch (Integer.parseInt(value)) {
                case 2:
                    result = 2;
                    break;
                case 3:
                    result = 3;
                    break;
                case 4:
                    result = 4;
                    break;
                case 5:
                    result = 5;
                    break;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    protected static boolean initialized;

    // Parses the growth hack entries (campaign id and type) from a JSON array or its string form.
    protected static List<GrowthHack> parseGrowthHacks(String listOfCampaigns, JSONArray campaignList) {
        // A given JSONArray takes precedence over the string. If both are null, the list is empty.
        // On a malformed entry, the entries parsed before it are still returned.
        List<GrowthHack> growthHacks = new ArrayList<>();
        try {
            if (campaignList == null) {
                if (listOfCampaigns == null)
                    return growthHacks;
                campaignList = new JSONArray(listOfCampaigns);
            }
            for (int i = 0; i < campaignList.length(); i++) {
                GrowthHack growthHack = new GrowthHack();
                growthHack.campaignId = campaignList.getJSONObject(i).getString("campaignid");
                growthHack.growthHackType = campaignList.getJSONObject(i).getString("growthhacktype");
                growthHacks.add(growthHack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return growthHacks;
    }

    // Returns the index of the campaign with the given id in the array, or -1.
    protected static int indexOfCampaign(String campaignId, JSONArray listOfCampaigns) {
        // Compares the "CampaignId" key with exact, case-sensitive equality and returns the first
        // match. A null campaignId or a missing key is caught and also yields -1.
        try {
            if (listOfCampaigns != null) {
                for (int i = 0; i < listOfCampaigns.length(); i++) {
                    if (campaignId.equals(listOfCampaigns.getJSONObject(i).getString("CampaignId")))
                        return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * campaignInfo, when not null, replaces campaignJson. org.json getString throws on a missing
     * key, so an absent required field ends in the catch and a null result rather than a partly
     * filled object.
     */
    protected static ReferralData parseCampaign(String campaignInfo, JSONObject campaignJson, String detailsType, Context context, boolean full) {
        try {
            if (campaignInfo != null)
                campaignJson = new JSONObject(campaignInfo);
            if (campaignJson == null || campaignJson.getString("CampaignId") == null || campaignJson.getString("campaignsocialactions") == null)
                return null;

            ReferralData referralData = new ReferralData();
            referralData.campaignId = campaignJson.getString("CampaignId");
            String campaignImageName = campaignJson.getString("CampaignImage");
            String campaignBgImageName = campaignJson.getString("CampaignBGImage");
            // "No-Image.png" is treated as having no image, so the later image loading and
            // downloads skip it.
            if (campaignImageName == null || campaignImageName.equals("No-Image.png"))
                campaignImageName = null;
            if (campaignBgImageName == null || campaignBgImageName.equals("No-Image.png"))
                campaignBgImageName = null;
            referralData.campaignImageName = campaignImageName;
            referralData.campaignBgImageName = campaignBgImageName;

            // The key is optional; when it is absent, isCustom keeps its default value.
            if (campaignJson.has("iscustom"))
                referralData.isCustom = campaignJson.getString("iscustom").equals("1");
            // Simple mode reads only the id, the image names, the custom flag and three share
            // image URLs. context and detailsType are read only past this return, which lets
            // storeWomCampaigns pass null for both.
            if (!full) {
                // parse simple sharing data
                referralData.instagramImageUrl = getShareImageUrl(campaignJson.getJSONArray("socialactions"), ShareTarget.Instagram.toString());
                referralData.pinterestImageUrl = getShareImageUrl(campaignJson.getJSONArray("socialactions"), ShareTarget.Pinterest.toString());
                referralData.twitterImageUrl = getShareImageUrl(campaignJson.getJSONArray("socialactions"), ShareTarget.Twitter.toString());
                return referralData;
            }
            // end of simple sharing parsing
            // parse advanced sharing data
            
            referralData.campaignName = campaignJson.getString("CampaignName");
            // Decoding happens before placeholder replacement, so an encoded token such as
            // "%23ProductName%23" first becomes "#ProductName#" and is then matched. The
            // substituted names are not decoded.
            referralData.campaignName = urlDecode(referralData.campaignName);
            referralData.offerTitle = urlDecode(campaignJson.getString("OfferTitle"));
            referralData.offerTitle = replacePlaceholders(referralData.offerTitle, context);
            referralData.offerDescription = urlDecode(campaignJson.getString("OfferDescription"));
            referralData.offerDescription = replacePlaceholders(referralData.offerDescription, context);
            referralData.offerDescriptionColor = campaignJson.getString("OfferDescriptionColor");
            referralData.offerTitleColor = campaignJson.getString("OfferTitleColor");
            referralData.launchMessage = urlDecode(campaignJson.getString("LaunchMessage"));
            referralData.launchMessage = replacePlaceholders(referralData.launchMessage, context);
            referralData.launchIconType = parseDisplayType(campaignJson.getString("LaunchIconId"));
            referralData.launchBgColor = campaignJson.getString("LaunchBGColor");
            referralData.launchMessageColor = campaignJson.getString("LaunchMsgColor");

            referralData.launchButtonBgColor = campaignJson.getString("LaunchButtonBGColor");
            String tempVal = urlDecode(campaignJson.getString("LaunchButtonText"));
            // Empty text and the literal "null" both become null.
            referralData.launchButtonText = TextUtils.isEmpty(tempVal) || tempVal.equals("null") ? null : tempVal;
            referralData.launchButtonTextColor = campaignJson.getString("LaunchButtonTextColor");
            referralData.campaignBgColor = campaignJson.getString("CampaignBGColor");
            referralData.campaignTerms = urlDecode(campaignJson.getString("CampaignTerms"));

            referralData.anonymousSharing = campaignJson.getString("anonymoussharing") == null ? false : campaignJson.getString("anonymoussharing").equals("1");
            referralData.customDomain = campaignJson.getString("customdomain");
            tempVal = urlDecode(campaignJson.getString("RemindButtonText"));
            referralData.remindButtonText = TextUtils.isEmpty(tempVal) || tempVal.equals("null") ? null : tempVal;

            // A customdomain that is empty or the literal "null" falls back to
            // SdkUtils.shareRedirectUrl.
            String redirectUrl = !TextUtils.isEmpty(referralData.customDomain) && !referralData.customDomain.equals("null") ? referralData.customDomain : null;
            referralData.enableMini = campaignJson.getString("EnableMini").equalsIgnoreCase("True");
            referralData.enablePopup = campaignJson.getString("EnablePopup").equalsIgnoreCase("True");

            if (redirectUrl == null) {
                redirectUrl = SdkUtils.shareRedirectUrl;
            } else {
                redirectUrl = redirectUrl.trim();
                if (!redirectUrl.startsWith("http"))
                    redirectUrl = "http://" + redirectUrl;
                // keep only the scheme and host, ending with a slash
                if (redirectUrl.length() > 9 && redirectUrl.indexOf("/", 8) != -1)
                    redirectUrl = redirectUrl.substring(0, redirectUrl.indexOf("/", 8)) + "/";
                else if (!redirectUrl.endsWith("/"))
                    redirectUrl = redirectUrl + "/";
            }

            List<RewardItem> rewardItems = parseSocialActions(campaignJson.getJSONArray("socialactions"), campaignJson.getString("shortcode"), context, redirectUrl);
            referralData.rewards = rewardItems;

            referralData.lastModifiedDate = campaignJson.getString("lastmodifieddate");

            referralData.campaignTerms = urlDecode(campaignJson.getString("CampaignTerms"));

            referralData.couponsPerUser = campaignJson.getString("couponsperuser");

            referralData.showCampaignAfter = campaignJson.getString("showcampaignafter");
            referralData.shortCode = campaignJson.getString("shortcode");
            // detailsType must be non-null in full mode; a null value throws here and the method
            // returns null.
            if (detailsType.equals(CampaignType.Word_of_Mouth.toString()) && campaignJson.get("campaignusertargettingdetails") != null)
                referralData = parseTargeting(campaignJson.getJSONArray("campaignusertargettingdetails"), referralData);
            String customLinkActionId = CampaignParser.getCustomLink(referralData.rewards);
            referralData.shareLink = redirectUrl + referralData.shortCode;
            if (customLinkActionId != null)
                referralData.hasCustomLink = true;
            Bitmap campaignImage = !TextUtils.isEmpty(campaignImageName) ? loadCachedImage("CampaignImage", campaignImageName, referralData.campaignId, context) : null;
            Bitmap campaignBgImage = !TextUtils.isEmpty(campaignBgImageName) ? loadCachedImage("CampaignBGImage", campaignBgImageName, referralData.campaignId, context) : null;
            // When a named image cannot be loaded, only a log line is written and the bitmap field
            // stays unset.
            if (!TextUtils.isEmpty(campaignImageName) && campaignImage == null)
                SdkUtils.logInfo("CyveriaSDK", "Sorry, campaign images are not available.");
            else
                referralData.campaignImageBitmap = campaignImage;
            if (!TextUtils.isEmpty(campaignBgImageName) && campaignBgImage == null)
                SdkUtils.logInfo("CyveriaSDK", "Sorry, campaign images are not available.");
            else
                referralData.backgroundBitmap = campaignBgImage;
            String rewardType = campaignJson.getString("RewardType");
            // Empty text, the literal "null" and "0" all mean no reward type.
            referralData.hasRewardType = !TextUtils.isEmpty(rewardType) && !rewardType.equals("null") && !rewardType.equals("0");
            return referralData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Parses the social actions (sharing channels) of a campaign.
    private static List<RewardItem> parseSocialActions (JSONArray socialActionsJson, String shortCode, Context context, String redirectUrl) {
        // displayOrder must parse as an int. A bad value stops the loop and returns only the items
        // parsed so far, without the GMail copy.
        List<RewardItem> rewardList = new ArrayList<>();
        try {
            for (int i = 0; i < socialActionsJson.length(); i++) {
                JSONObject socialAction = socialActionsJson.getJSONObject(i);
                RewardItem rewardItem = new RewardItem();
                rewardItem.socialActionId = socialAction.getString("socialActionId");
                rewardItem.shareMessage = urlDecode(socialAction.getString("shareMessage"));
                rewardItem.shareMessage = replacePlaceholders(rewardItem.shareMessage, context);

                rewardItem.socialActionName = socialAction.getString("socialActionName");
                rewardItem.shareTitle = urlDecode(socialAction.getString("shareTitle"));
                rewardItem.shareTitle = replacePlaceholders(rewardItem.shareTitle, context);
                rewardItem.shareImageUrl = socialAction.getString("shareImageUrl");
                rewardItem.displayOrder = Integer.parseInt(socialAction.getString("displayOrder"));
                rewardItem.link = redirectUrl + shortCode + "/" + rewardItem.socialActionId;

                rewardItem.noConfirmationRequired = socialAction.getString("isActionConfirmedReqired").equalsIgnoreCase("false");

                // "null" text and "No-Image.png" both become null, so callers need only a null
                // check.
                if (rewardItem.shareImageUrl == null || rewardItem.shareImageUrl.equals("null") || rewardItem.shareImageUrl.equals("No-Image.png"))
                    rewardItem.shareImageUrl = null;
                rewardList.add(rewardItem);
            }

            // mail sharing is offered through GMail as well
            RewardItem emailSharing = CampaignLauncher.findSocialAction(rewardList, ShareTarget.Mail.toString());
            if (emailSharing != null) {
                RewardItem gmail = new RewardItem();
                gmail.socialActionName = ShareTarget.GMail.toString();
                gmail.socialActionId = emailSharing.socialActionId;
                gmail.shareMessage = emailSharing.shareMessage;
                gmail.shareTitle = emailSharing.shareTitle;
                gmail.shareImageUrl = emailSharing.shareImageUrl;
                gmail.displayOrder = emailSharing.displayOrder;
                gmail.link = emailSharing.link;
                gmail.noConfirmationRequired = emailSharing.noConfirmationRequired;
                rewardList.add(gmail);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rewardList;
    }

    // Downloads the images of the stored word of mouth campaigns that are not cached yet.
    protected static void storeWomCampaigns(UserDetailsStore store, Context context) {
        // Any exception ends the work for all remaining campaigns without a log entry.
        try {
            List<GrowthHack> campaignList = parseGrowthHacks(store.getListOfCampaigns(), null);
            for (int i = 0; i < campaignList.size(); i++) {
                ReferralData referralData = parseCampaign(store.getAppCampaign(campaignList.get(i).campaignId), null, null, null, false);
                if (referralData != null) {
                    referralData.growthHackType = campaignList.get(i).growthHackType;
                    // loadCachedImage also returns the in-memory bitmap when storage is not
                    // writable, so a download starts only when neither source has the image. The
                    // file name is campaignId + "-" + image name, which is the same path
                    // loadCachedImage reads.
                    if (!TextUtils.isEmpty(referralData.campaignImageName)) {
                        Bitmap bmp = loadCachedImage("CampaignImage", referralData.campaignImageName, referralData.campaignId, context);
                        if (bmp == null) {
                            ApiResponseHandler.downloadWordOfMouthImage(referralData.campaignImageName,
                                    referralData.campaignId + "-" + referralData.campaignImageName, referralData.growthHackType);
                        }
                    }
                    if (!TextUtils.isEmpty(referralData.campaignBgImageName)) {
                        Bitmap bmp = loadCachedImage("CampaignBGImage", referralData.campaignBgImageName, referralData.campaignId, context);
                        if (bmp == null) {
                            ApiResponseHandler.downloadWordOfMouthBanner(referralData.campaignBgImageName,
                                    referralData.campaignId + "-" + referralData.campaignBgImageName, referralData.growthHackType);
                        }
                    }
                    // The names passed to isImageCached must match the names used for the
                    // download, including the ".jpg" suffix for Twitter, or the image is fetched
                    // again on every run.
                    if (SdkUtils.isExternalStorageWritable(context)) {
                        // Each image is checked at the campaign's own path.
                        if (!TextUtils.isEmpty(referralData.instagramImageUrl) && !isImageCached(ApiResponseHandler.imageDirectory, context, null, referralData.campaignId, "instagram"))
                            ApiResponseHandler.downloadImage(referralData.instagramImageUrl, referralData.campaignId + "-instagram");
                        if (!TextUtils.isEmpty(referralData.pinterestImageUrl) && !isImageCached(ApiResponseHandler.imageDirectory, context, null, referralData.campaignId, "pinterest"))
                            ApiResponseHandler.downloadImage(referralData.pinterestImageUrl, referralData.campaignId + "-pinterest");
                        if (!TextUtils.isEmpty(referralData.twitterImageUrl) && !isImageCached(ApiResponseHandler.imageDirectory, context, null, referralData.campaignId, "twitter.jpg"))
                            ApiResponseHandler.downloadImage(referralData.twitterImageUrl, referralData.campaignId + "-twitter.jpg");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Queues the campaign with the start callback, or with the force callback while a request is in
    // flight.
    protected static void queueLaunch (String campaignName, boolean isForced) {
        // A forced launch is queued only while ApiResponseHandler.requestInFlight is set;
        // otherwise it is dropped. A non-forced call overwrites any earlier queued launch.
        if (!isForced) {
            CampaignLauncher.queuedLaunch = CampaignLauncher.startCallback;
            CampaignLauncher.queuedCampaignName = campaignName;
        } else if (ApiResponseHandler.requestInFlight) {
            CampaignLauncher.queuedForcedLaunch = CampaignLauncher.forceCallback;
            CampaignLauncher.queuedForcedCampaignName = campaignName;
        }
    }
    /**
     * Returns false when storage is not writable or on any error. Each check passes the path it
     * tests to ReferralSdk.setDeepLinkUrl.
     */
    public static boolean isImageCached(String directory, Context context, String imagePath, String campaignId, String imageName) {
        // An explicit imagePath takes precedence. Otherwise the path is directory + "/" +
        // campaignId + "-" + imageName, for example "<dir>/42-instagram".
        try {
            if (SdkUtils.isExternalStorageWritable(context)) {
                if (TextUtils.isEmpty(imagePath)) imagePath = directory + "/" + campaignId + "-" + imageName;
                File imageFile = new File(imagePath);
                ReferralSdk.setDeepLinkUrl(imagePath);
                return imageFile.exists();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Null stays null. Spaces become '+' and other reserved characters become UTF-8 %XX sequences.
     */
    protected static String urlEncode(String value) {
        try {
            if (value != null)
                value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception ignored) {
        } //urlencode failed
        return value;
    }
}
