package com.cyveria.android;

/**
 * One reward entry. imageUrl holds the social action name, resolved with ShareTarget.fromName in
 * ShareHelper; type holds the share image URL. amount defaults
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
