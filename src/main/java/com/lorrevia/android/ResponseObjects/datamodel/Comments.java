/*
 * Comment record with vote, flag and delete state. It is Serializable, so it can go through Java
 * serialization with all of its fields. setDownvote and setUpvote move upVotes, downVotes and
 * voteStatus together, so switching a vote keeps the counts balanced. The plain count setters
 * change one number alone, and toggleFlag flips flagStatus.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

import java.io.Serializable;

public class Comments implements Serializable {
    private int downVotes;

    private String id;

    private String commentText;

    private String userID;

    private int upVotes;

    private int flags;

    private String commentTime;

    private int flagStatus;

    /**
     * avatar is an int here, while Posts keeps avatar as a String.
     */
    private int avatar;

    private String deleteStatus;

    /**
     * This is -1 after a down vote, 1 after an up vote and 0 for none. It has a getter but no
     * setter, so apart from the two vote methods only reflective mapping or deserialization can
     * give it a value.
     */
    private int voteStatus;

    public int getDownVotes() {
        return downVotes;
    }

    public void setDownVotes(int downVotes) {
        this.downVotes = downVotes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getUpVotes() {
        return upVotes;
    }

    public void setUpVotes(int upVotes) {
        this.upVotes = upVotes;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public int getFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(int flagStatus) {
        this.flagStatus = flagStatus;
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

    /**
     * Covers every field except voteStatus, under a "ClassPojo" label that does not name this
     * class.
     */
    @Override
    public String toString() {
        return "ClassPojo [downVotes = " + downVotes + ", id = " + id + ", commentText = " + commentText + ", userID = " + userID + ", upVotes = " + upVotes + ", flags = " + flags + ", commentTime = " + commentTime + ", flagStatus = " + flagStatus + ", avatar = " + avatar + ", deleteStatus = " + deleteStatus + "]";
    }

    public int getVoteStatus() {
        return this.voteStatus;
    }

    /**
     * Adds one down vote. A nonzero voteStatus is taken as an earlier vote and takes one off
     * upVotes. Example: up 5, down 2, status 1 gives up 4, down 3, status -1. From status 0 only
     * downVotes rises. A comment already down-voted is left as it is.
     */
    public void setDownvote() {

        if(this.voteStatus == -1)
            return;

        int downvoteValue = this.getDownVotes() + 1;
        // Past the early return, any nonzero value is handled as an up vote to undo, including
        // values other than 1 that came from deserialization.
        if(this.voteStatus != 0) {

            int prevVoteVal = this.getUpVotes() - 1;
            this.setUpVotes(prevVoteVal);
        }
        this.setDownVotes(downvoteValue);
        this.voteStatus = -1;
    }

    /**
     * Mirror of setDownvote. From up 5, down 2, status -1 it gives up 6, down 1, status 1. From
     * status 0 only upVotes rises. A comment already up-voted is left as it is.
     */
    public void setUpvote() {

        if(this.voteStatus == 1)
            return;

        // The same rule in reverse: any nonzero status other than 1 is treated as a down vote and
        // takes one off downVotes before the up vote is added.
        if(this.voteStatus != 0) {

            int prevVoteVal = this. getDownVotes() - 1;
            this.setDownVotes(prevVoteVal);
        }

        int upvoteValue = this. getUpVotes() + 1;
        this.setUpVotes(upvoteValue);
        this.voteStatus = 1;
    }

    public void toggleFlag()
    {
        // Only 0 becomes 1. Any other value, such as 1 or 2, becomes 0.
        this.flagStatus = (this.flagStatus == 0 ? 1 : 0);
    }
}
