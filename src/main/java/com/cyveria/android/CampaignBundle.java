package com.cyveria.android;

import java.util.List;

// Model for a campaign.
public class CampaignBundle {
    /**
     * Plain public fields with no defaults beyond null; nothing here checks them.
     */
    public String campaignId;
    public String title, description;
    public String bgImageUrl, imageUrl;
    public List<AccountInfo> actions;
}
