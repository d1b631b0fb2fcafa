package com.lorrevia.android.Adapters;

import android.view.View;

import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;

/**
 * The star icon of a post row; in the user's own posts it is the delete icon.
 */
class PostOptionsClickListener implements View.OnClickListener {
    final PostAdapter owner;
    final PostItem item;
    final int position;
    final PostViewHolder holder;

    PostOptionsClickListener(PostAdapter owner, PostItem item, int position, PostViewHolder holder) {
        this.owner = owner;
        this.item = item;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The user's own posts feed asks to delete the post, and every other feed toggles the
        // bookmark.
        if (owner.feedType == FeedType.USERPOSTS) {
            owner.confirmDelete(item, position, holder);
        } else {
            owner.toggleFavourite(item, position, holder);
        }
    }
}
