/*
 * Gson-mapped post record where every value, counts, flags and coordinates included, arrives and
 * is kept as a String. Only lng gets a renamed key, and the other keys match field names. toString
 * returns the post text alone.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

import com.google.gson.annotations.SerializedName;

public class Posts {
    private String postText;

    /**
     * avatar is a String here but an int in Comments and PostItem.
     */
    private String avatar;

    /**
     * isModerator and isAdmin are Strings, where PostItem keeps isAdmin as an int.
     */
    private String isModerator;

    private String isAdmin;

    /**
     * lat and lng are text, so turning them into coordinates needs parsing at the call site.
     */
    private String lat;

    /**
     * The JSON key is "long", a Java keyword, so the field is named lng and reached through
     * getLong and setLong.
     */
    @SerializedName("long")
    private String lng;

    private String userID;

    private String postTime;

    /**
     * Vote counts are Strings, unlike the int counts in Comments. Adding or comparing them needs
     * Integer parsing first, which throws NumberFormatException on null or non-numeric text.
     */
    private String upVotes;

    private String downVotes;

    private String postID;

    private String shares;

    private String favourites;

    /**
     * Capitalised, so Gson maps it from the key "Comments". It holds text, not Comments objects.
     */
    private String Comments;

    /**
     * A String here, where PostItem keeps flag status as a boolean, so the values are not
     * interchangeable without conversion.
     */
    private String flagStatus;

    private String channelID;

    private String flags;

    private String channelName;

    private String deleteStatus;

    public String getComments() {
        return Comments;
    }

    public void setComments(String Comments) {
        this.Comments = Comments;
    }

    public String getUpVotes() {
        return upVotes;
    }

    public void setUpVotes(String upVotes) {
        this.upVotes = upVotes;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(String flagStatus) {
        this.flagStatus = flagStatus;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getLong() {
        return lng;
    }

    public void setLong(String lng) {
        this.lng = lng;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(String deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public String getDownVotes() {
        return downVotes;
    }

    public void setDownVotes(String downVotes) {
        this.downVotes = downVotes;
    }

    public String getShares() {
        return shares;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public String getFavourites() {
        return favourites;
    }

    public void setFavourites(String favourites) {
        this.favourites = favourites;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getIsModerator() {
        return isModerator;
    }

    public void setIsModerator(String isModerator) {
        this.isModerator = isModerator;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    /**
     * Returns postText alone, or null if it is unset, so the post renders as its own text.
     */
    @Override
    public String toString() {
        return postText;
    }
}
