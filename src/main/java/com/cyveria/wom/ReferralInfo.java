/*
 * Plain holder of referrer and reward display values; fields start null or false.
 */
package com.cyveria.wom;

import android.graphics.Bitmap;

/**
 * Filled by ShareHelper.initReferral from the stored referrer details.
 */
public class ReferralInfo {
    public Bitmap avatar;
    public String name;
    public String message;
    public String friendRewardEvent;
    public String friendReward;

    public String offerTitleColor;
    public String offerDescriptionColor;
    public String campaignBgColor;
    public String rewardType;
    /**
     * True only for an install reward event with reward type 2 or 3.
     */
    public boolean isInstallInvite;
    public boolean isEmailValid;
    public String friendRewardUnit;
}
