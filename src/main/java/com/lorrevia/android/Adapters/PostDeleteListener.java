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
        // Skips removal when the stored position is past the end of a list that has since shrunk.
        if (position < owner.posts.size()) {

            AppUtils.logEvent(owner.context, "PostItemDelete");

            PostItem postItem = owner.getItem(position);
            owner.posts.remove(item);
            owner.notifyDataSetChanged();
            // The removed entry is queued in pendingPosts and marked DELETE_POST.
            owner.pendingPosts.add(postItem);
            owner.eventType = EventType.DELETE_POST;
        }


    }
}
