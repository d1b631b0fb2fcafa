/*
 * Thumbs-down tap on a post. The request goes out only when the vote status is zero or positive,
 * so a status of -1 (already downvoted) is ignored. Passing true selects a downvote.
 */
package com.lorrevia.android.Adapters;

import android.view.View;

import com.lorrevia.android.ResponseObjects.datamodel.PostItem;

class PostDownvoteListener implements View.OnClickListener {
    final PostAdapter owner;
    final PostItem item;
    final PostViewHolder holder;

    PostDownvoteListener(PostAdapter owner, PostItem item, PostViewHolder holder) {
        this.owner = owner;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (item.getVoteStatus() >= 0) {
            owner.api.votePost(item.getPostID(), true, new PostDownvoteCallback(this));
        }
    }
}
