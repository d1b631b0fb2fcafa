/*
 * Post record built around a PostDetails object that holds its vote counts. It also keeps per-user
 * state (voteStatus, favStatus and flagStatus) and an attached Comments. The constructor creates
 * an empty PostDetails, so the vote methods and toString can call into it on a new item.
 * setDownvote and setUpvote keep voteStatus and the counts in postDetails in step, while toggleFav
 * and toggleFlag flip their flags.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

import java.io.Serializable;

/**
 * Java serialization of a PostItem also writes postDetails and comment, so those objects must
 * themselves be serializable for it to succeed.
 */
public class PostItem implements Serializable {
    private String message;

    private String moment;

    /**
     * The vote methods set this to -1, 0 or 1. Unlike Comments it has a public setter, so any int
     * can land here. Values other than -1, 0 and 1 make each vote method take one off the opposite
     * count.
     */
    private int voteStatus;

    private String channelID;

    /**
     * This is 0 or 1 as toggleFav flips it, and toggleFav turns any nonzero value into 0.
     */
    private int favStatus;

    private String postID;

    private String channelName;

    private String type;

    private PostDetails postDetails;

    private int avatar;

    private String deleteStatus;

    private String userID;

    private int isAdmin;

    private String postTime;

    /**
     * A boolean here, while Comments and Posts keep flag status as an int and a String.
     */
    private boolean flagStatus;

    private String baseCampID;

    private String baseCampName;

    private int peekType;

    public String getBaseCampID() {
        return baseCampID;
    }

    public void setBaseCampID(String baseCampID) {
        this.baseCampID = baseCampID;
    }

    public String getBaseCampName() {
        return baseCampName;
    }

    public void setBaseCampName(String baseCampName) {
        this.baseCampName = baseCampName;
    }

    public int getPeekType() {
        return peekType;
    }

    public void setPeekType(int peekType) {
        this.peekType = peekType;
    }

    public Comments getComment() {
        return comment;
    }

    public void setComment(Comments comment) {
        this.comment = comment;
    }

    /**
     * The Comments attached to this item, declared after its accessors. It is null on a new
     * instance.
     */
    private Comments comment;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getMoment() {
        return moment;
    }

    public void setMoment(String moment) {
        this.moment = moment;
    }

    public int getVoteStatus() {
        return voteStatus;
    }

    public void setVoteStatus(int voteStatus) {
        this.voteStatus = voteStatus;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public int getFavStatus() {
        return favStatus;
    }

    public void setFavStatus(int favStatus) {
        this.favStatus = favStatus;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PostDetails getPostDetails() {
        return postDetails;
    }

    public void setPostDetails(PostDetails postDetails) {
        this.postDetails = postDetails;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public String getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(String deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    /**
     * Only postDetails is created here. All other object fields start null and ints start at 0.
     */
    public PostItem() {
        postDetails = new PostDetails();
    }

    @Override
    public String toString() {
       // Delegates to postDetails, so it throws NullPointerException if postDetails was set to
       // null.
       return this.postDetails.toString();
    }

    /**
     * Adds one down vote in postDetails. A nonzero voteStatus also takes one off upVotes. Example:
     * up 10, down 3, status 1 gives up 9, down 4, status -1. From status 0 it gives up 10, down 4.
     * An item already down-voted is left as it is.
     */
    public void setDownvote(boolean value) {

        if(this.voteStatus == -1)
            return;

        // Counts live in postDetails rather than on this object, so each step reads and writes
        // through getPostDetails().
        int downvoteValue = this.getPostDetails().getDownVotes() + 1;
        if(this.voteStatus != 0) {

            int prevVoteVal = this.getPostDetails().getUpVotes() - 1;
            this.getPostDetails().setUpVotes(prevVoteVal);
        }
        this.getPostDetails().setDownVotes(downvoteValue);
        this.voteStatus = -1;
    }

    /**
     * From up 10, down 3, status -1 this gives up 11, down 2, status 1. From status 0 only upVotes
     * rises. An item already up-voted is left as it is.
     */
    public void setUpvote(boolean value) {

        if(this.voteStatus == 1)
            return;

        if(this.voteStatus != 0) {

            int prevVoteVal = this. getPostDetails().getDownVotes() - 1;
            this.getPostDetails().setDownVotes(prevVoteVal);
        }

        int upvoteValue = this. getPostDetails().getUpVotes() + 1;
        this.getPostDetails().setUpVotes(upvoteValue);
        this.voteStatus = 1;
    }
    public void toggleFav()
    {
        // 0 becomes 1. Any other value, such as 1 or 2, becomes 0.
        this.favStatus = (this.favStatus == 0 ? 1 : 0);
    }

    public void toggleFlag()
    {
        this.flagStatus = !flagStatus;

    }

    public boolean isFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(boolean flagStatus) {
        this.flagStatus = flagStatus;
    }
}
