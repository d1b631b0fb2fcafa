/*
 * Message object describing something that happened to posts. It carries which EventType occurred,
 * the PostItem involved, the feed type and fragment, any deleted items, and a success or failure
 * status with a message. Fields are public and also have accessors, so the object can be filled by
 * constructor, setter or direct assignment.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

import com.lorrevia.android.Fragments.FeedType;

import java.util.List;

public class PostEvent {

    public EventType postEventType;
    public PostItem postItem;
    public FeedType postType;
    /**
     * A plain int that stays 0 until setPostFragment is called.
     */
    public int postFragment;
    public List<PostItem> deletedItems;
    /**
     * 0 when the adapter's request succeeded, 1 when it failed; a failure also carries a message.
     */
    public int status;
    /**
     * Set through setMessage or directly. There is no getter, so readers use the field.
     */
    public String message;

    public enum EventType {

        NEW_POST, OLD_POST, DELETE_POST, OLD_POST_ARRAY, FAVPOST, DELETEPOST
    }

    /**
     * The postType field, a FeedType, stays null, and so does postItem.
     */
    public PostEvent(EventType eventType) {
        this.postEventType = eventType;
    }

    /**
     * Leaves postEventType null, so a receiver that switches on it would get a
     * NullPointerException.
     */
    public PostEvent(PostItem postItem) {
        this.postItem = postItem;
    }

    /**
     * Status stays 0 here, which by the status field's meaning reads as success.
     */
    public PostEvent(EventType eventType, PostItem postItem) {
        this.postEventType = eventType;
        this.postItem = postItem;
    }

    public PostEvent(EventType eventType, int status, PostItem postItem) {
        this.postEventType = eventType;
        this.status = status;
        this.postItem = postItem;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EventType getPostEventType() {
        return postEventType;
    }

    public void setPostEventType(EventType postEventType) {
        this.postEventType = postEventType;
    }

    public PostItem getPostItem() {
        return postItem;
    }

    public void setPostItem(PostItem postItem) {
        this.postItem = postItem;
    }
    public FeedType getPostType() {
        return postType;
    }

    public void setPostType(FeedType postType) {
        this.postType = postType;
    }

    public int getPostFragment() {
        return postFragment;
    }

    public void setPostFragment(int postFragment) {
        this.postFragment = postFragment;
    }

    public List<PostItem> getDeletedItems() {
        return deletedItems;
    }

    public void setDeletedItems(List<PostItem> deletedItems) {
        this.deletedItems = deletedItems;
    }
}
