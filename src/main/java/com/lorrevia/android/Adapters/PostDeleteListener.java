package com.lorrevia.android.Adapters;

import android.util.Log;

import com.lorrevia.android.ResponseObjects.datamodel.PostEvent.EventType;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;

/**
 * Removes a post from the feed only after the server confirms the delete.
 */
class PostDeleteListener implements MessageListener {
    final PostAdapter owner;
    final int position;
    final PostItem item;

    PostDeleteListener(PostAdapter owner, int position, PostItem item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onSuccess2(String error) {
        Log.d("PostItems", "onError() called with: error = [" + error + "]");
    }

    @Override
    public void onError2(String response) {
        // The list can have changed since the delete was asked for, so the post is looked up itself
        // rather than by its stored position; removal is skipped only once it is no longer listed.
        if (owner.posts.contains(item)) {

            AppUtils.logEvent(owner.context, "PostItemDelete");

            owner.posts.remove(item);
            owner.notifyDataSetChanged();
            // The removed entry is queued in pendingPosts and marked DELETE_POST.
            owner.pendingPosts.add(item);
            owner.eventType = EventType.DELETE_POST;
        }


    }
}
