/*
 * A mutable bean with a getter and setter for each field, except type, which has only a getter and
 * keeps its default here. Entries with a post carry it as a PostItem, reached through getPostItem.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

/**
 * One entry of the user's notifications list; "my-post" entries carry the post.
 */
public class NotificationData {
    private String action;
    private String message;
    private String heading;
    private String notificationTime;
    // Nothing sets a type yet, so it reads "" rather than null.
    private String type = "";
    /**
     * Stays null until setPostItem is called, so readers must check it before use.
     */
    private PostItem postItem;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public String getType() {
        return type;
    }

    public PostItem getPostItem() {
        return postItem;
    }

    public void setPostItem(PostItem postItem) {
        this.postItem = postItem;
    }
}
