package com.cyveria.android;

import android.graphics.Bitmap;

import com.cyveria.wom.ShareOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one referral campaign. No field has an initializer, so strings start null,
 * flags false and rewardCount 0.
 */
public class ReferralData {
    public String appId;
    public boolean isEnabled;
    public boolean isVisible;
    public boolean isLoggedIn;
    public boolean isInstalled;

    public String headerText;
    public String subtitle;
    public String descriptionText;

    public String inviteCode;
    /**
     * Protected fields are reachable only from this package and from subclasses, unlike the public
     * ones around them.
     */
    protected String shareMessage;
    protected String promoCode;
    protected String ctaText;
    protected String buttonText;
    public String referralLink;

    protected String emailSubject;
    protected String emailBody;
    protected String smsBody;
    public String senderName;
    public String senderEmail;

    protected String accentColor;

    public String tagline;
    public String logoUrl;
    public String rewardText;

    public boolean isReferred;

    public CampaignType referralInfo;
    public ArrayList<ShareOption> shareOptions;
    public ArrayList<ShareOption> recommendedOptions;
    public ArrayList<String> recipientEmails;

    public String offerText;

    public List<RewardItem> rewards;
    public boolean showRewards;
    /**
     * Nothing in this class keeps rewardCount equal to the size of rewards; whoever fills it must
     * set both.
     */
    public int rewardCount;
    protected String footerText;
    protected String senderUrl;
    public Bitmap logoBitmap;
    public Bitmap backgroundBitmap;
    public String thumbUrl;
    public String imageUrl;

    protected boolean isSharing;
    public String appName;

    public String fbAppId;
    public String twitterHandle;

    public String shareUrl;
    public String codeLabel;
    protected String previewText;
    protected String whatsappText;
    public String closeText;
    public String campaignId;
    public String deepLink;
    protected String iconText;
    public boolean isCustom;
    public String launchButtonBgColor;
    public boolean skipImages;
}
