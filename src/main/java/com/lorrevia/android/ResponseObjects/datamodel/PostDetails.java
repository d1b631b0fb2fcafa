/*
 * Holds one post's text, two links and three counters. Votes can be set outright, while the
 * comment count only grows one at a time through incrementComments; toString lists every field.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

import java.io.Serializable;

/**
 * A post's content and counts. Serializable because PostItem travels in intents.
 */
public class PostDetails implements Serializable {
    private String postText;
    private int upVotes;
    private int downVotes;
    private int comments;
    private String sourceUrl;
    private String thumbnailImageUrl;

    public String getPostText() {
        return postText;
    }

    public int getUpVotes() {
        return upVotes;
    }

    public void setUpVotes(int upVotes) {
        this.upVotes = upVotes;
    }

    public int getDownVotes() {
        return downVotes;
    }

    public void setDownVotes(int downVotes) {
        this.downVotes = downVotes;
    }

    public int getComments() {
        return comments;
    }

    /**
     * Adds exactly one per call; this class has no matching decrement.
     */
    public void incrementComments() {
        comments++;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    @Override
    public String toString() {
        // "ClassPojo" is fixed text, not taken from the class name.
        return "ClassPojo [postText = " + postText + ", upVotes = " + upVotes + ", downVotes = " + downVotes + ", comments = " + comments + ", sourceUrl = " + sourceUrl + ", thumbnailImageUrl = " + thumbnailImageUrl + "]";
    }
}
