/*
 * Holds one campaign's settings as fields with no logic, so any code that can reach them may read
 * or overwrite them. Colors, rule values and texts stay raw strings, while share choices, rewards
 * and decoded images sit in lists and Bitmap fields. Protected fields are reachable only from this
 * package and from subclasses.
 */
package com.cyveria.android;

import android.graphics.Bitmap;

import com.cyveria.wom.ShareOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one referral campaign. No field has an initializer, so strings start null,
 * flags false and launchIconType 0.
 */
public class ReferralData {
    public String campaignBgImageName;
    public boolean hasCustomLink;
    public boolean isVisible;
    public boolean enablePopup;
    public boolean hasRewardType;

    public String campaignId;
    public String campaignName;
    public String offerDescription;

    public String daysAfterLaunchRule;
    protected String everyNDaysRule;
    protected String growthHackType;
    protected String offerTitle;
    protected String instagramImageUrl;
    public String numberOfLaunchesRule;

    protected String remindButtonText;
    protected String launchMessageColor;
    protected String smsBody;
    public String remindMeLaterRule;
    public String showCampaignForRule;

    protected String offerTitleColor;

    public String launchButtonTextColor;
    public String launchBgColor;
    public String remindLaterLimitRule;

    public boolean noShareApps;

    public CampaignType campaignType;
    /**
     * shareOptions and recommendedOptions are separate lists of ShareOption from the
     * com.cyveria.wom package; both start null.
     */
    public ArrayList<ShareOption> shareOptions;
    public ArrayList<ShareOption> recommendedOptions;
    public ArrayList<String> socialActionNames;

    public String launchMessage;

    /**
     * A list like this is what ShareHelper.getShareTargets reads, mapping each socialActionName to
     * an app package.
     */
    public List<RewardItem> rewards;
    public boolean enableMini;
    /**
     * The campaign's LaunchIconId, 1 to 5.
     */
    public int launchIconType;
    protected String pinterestImageUrl;
    protected String showCampaignAfter;
    /**
     * These hold decoded images in memory, unlike the name and URL strings beside them.
     */
    public Bitmap campaignImageBitmap;
    public Bitmap backgroundBitmap;
    public String offerDescriptionColor;
    public String twitterImageUrl;

    protected boolean anonymousSharing;
    public String campaignImageName;

    public String campaignTerms;
    public String launchButtonText;

    public String shortCode;
    public String shareLink;
    protected String couponsPerUser;
    protected String whatsappText;
    public String campaignBgColor;
    public String customShareUrl;
    public String customDomain;
    protected String lastModifiedDate;
    public boolean isCustom;
    public String launchButtonBgColor;
    public boolean skipImages;
}
