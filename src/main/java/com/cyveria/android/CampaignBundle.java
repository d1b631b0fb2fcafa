package com.cyveria.android;

import java.util.List;

// Model for a user's points and the users they referred.
public class CampaignBundle {
    /**
     * Plain public fields with no defaults beyond null; nothing here checks them.
     */
    public String totalPoints;
    public String pendingPoints, claimedPoints;
    public String rewardType, pointsToRedeem;
    public List<AccountInfo> referredUsers;
}
