package com.cyveria.android;

/**
 * One reward entry. type is resolved with ShareTarget.fromName in ShareHelper, and amount defaults
 * to 0.
 */
public class RewardItem {
    public String title;
    public String description;
    public String type;
    public String imageUrl;
    public String rewardCode;
    public int amount;
    public String link;

    protected boolean isClaimed;
}
