/*
 * Profile summary of a user: channels, basecamp name, ID, redeemed and reward points and score,
 * all held as Strings with plain accessors.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

public class MyProfile
{
    /**
     * A single String, which this class does not split into separate channels.
     */
    private String channels;

    private String baseCampName;

    private String userID;

    /**
     * Points are text here, so totals or differences need parsing by the caller.
     */
    private String redeemedPoints;

    private String rewardsPoints;

    private String userScore;

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getBaseCampName() {
        return baseCampName;
    }

    public void setBaseCampName(String baseCampName) {
        this.baseCampName = baseCampName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRedeemedPoints() {
        return redeemedPoints;
    }

    public void setRedeemedPoints(String redeemedPoints) {
        this.redeemedPoints = redeemedPoints;
    }

    public String getRewardsPoints() {
        return rewardsPoints;
    }

    public void setRewardsPoints(String rewardsPoints) {
        this.rewardsPoints = rewardsPoints;
    }

    public String getUserScore() {
        return userScore;
    }

    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }

    /**
     * Leaves channels out, and puts baseCampName straight after its label with no " = " between
     * them.
     */
    @Override
    public String toString() {
        return "ClassPojo [userID = " + userID + ", redeemedPoints = " + redeemedPoints + ", rewardsPoints = " + rewardsPoints + ", userScore = " + userScore + ", baseCampName"+ baseCampName + "]";
    }
}
