/*
 * Thumbs-up tap on a post. The request goes out only when the vote status is zero or negative, so
 * a status of 1 (already upvoted) is ignored. Passing false selects an upvote.
 */
package com.lorrevia.android.Adapters;

import android.view.View;

import com.lorrevia.android.ResponseObjects.datamodel.PostItem;

class PostUpvoteListener implements View.OnClickListener {
    final PostAdapter owner;
    final PostItem item;
    final PostViewHolder holder;

    PostUpvoteListener(PostAdapter owner, PostItem item, PostViewHolder holder) {
        this.owner = owner;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (item.getVoteStatus() <= 0) {
            owner.api.votePost(item.getPostID(), false, new PostUpvoteCallback(this));
        }
    }
}
