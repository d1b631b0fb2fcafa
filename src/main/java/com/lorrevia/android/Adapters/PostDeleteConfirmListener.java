package com.lorrevia.android.Adapters;

import android.content.DialogInterface;

import com.lorrevia.android.ResponseObjects.datamodel.PostItem;

/**
 * Positive button of the delete dialog. It passes onDelete the post, position and holder
 * captured when the menu opened.
 */
class PostDeleteConfirmListener implements DialogInterface.OnClickListener {
    final PostAdapter owner;
    final PostItem item;
    final int position;
    final PostViewHolder holder;

    PostDeleteConfirmListener(PostAdapter owner, PostItem item, int position, PostViewHolder holder) {
        this.owner = owner;
        this.item = item;

        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onDelete(item, position, holder);
    }
}
