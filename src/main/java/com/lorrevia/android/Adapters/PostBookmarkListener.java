package com.lorrevia.android.Adapters;

import android.util.Log;

import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.ResponseObjects.datamodel.PostEvent.EventType;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;

/**
 * Handles the server reply to a bookmark toggle. The local favourite state changes only after
 * success.
 */
class PostBookmarkListener implements MessageListener {
    final PostAdapter owner;
    final PostItem item;
    final PostViewHolder holder;
    final boolean favorite;
    final int position;

    PostBookmarkListener(PostAdapter owner, PostItem item, PostViewHolder holder, boolean favorite,
                         int position) {
        this.owner = owner;
        this.item = item;
        this.holder = holder;
        this.favorite = favorite;
        this.position = position;
    }

    @Override
    public void onSuccess2(String error) {
        // Errors are only logged, leaving the item and the icon unchanged.
        Log.d("PostItems", "onError() called with: error = [" + error + "]");

    }

    @Override
    public void onError2(String response) {

        item.toggleFav();


        owner.highlight(holder.favButton);

        //If the option was to delete remove it from the list and notify the dataset change
        if (!favorite && (owner.feedType == FeedType.FAVPOST)) {
            // Earlier removals can shift or shorten the list, so the post is looked up itself rather
            // than by its stored position; removal is skipped only once it is no longer listed.
            if (owner.posts.contains(item)) {

                AppUtils.logEvent(owner.context, "PostItemBookmark");

                owner.posts.remove(item);
                owner.notifyDataSetChanged();
                // The removed entry is kept in pendingPosts with OLD_POST_ARRAY as the event type.
                owner.pendingPosts.add(item);
                owner.eventType = EventType.OLD_POST_ARRAY;
            }
        }
    }
}
