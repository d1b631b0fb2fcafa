package com.cyveria.android;

/**
 * One social action of a campaign, a share channel; socialActionName is resolved with
 * ShareTarget.fromName in ShareHelper. displayOrder defaults to 0.
 */
public class RewardItem {
    public String socialActionId;
    public String shareMessage;
    public String shareImageUrl;
    public String socialActionName;
    public String shareTitle;
    public int displayOrder;
    public String link;

    protected boolean noConfirmationRequired;
}
