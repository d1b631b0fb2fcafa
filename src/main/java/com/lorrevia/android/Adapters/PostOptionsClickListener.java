package com.lorrevia.android.Adapters;

import android.view.View;

import com.lorrevia.android.Fragments.FeedType;
import com.lorrevia.android.ResponseObjects.datamodel.PostItem;

/**
 * Opens the options menu for a post.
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
        // The user's own posts feed shows the own-post menu, and every other feed gets the general
        // post menu.
        if (owner.mode == FeedType.USERPOSTS) {
            owner.showOwnPostMenu(item, position, holder);
        } else {
            owner.showPostMenu(item, position, holder);
        }
    }
}
