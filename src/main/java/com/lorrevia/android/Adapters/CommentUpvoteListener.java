/*
 * Does for the thumbs-up icon what the downvote handler does for thumbs-down: it sends a vote
 * request with false as the vote flag. In onError2 it sets the comment's upvote, logs the event
 * and highlights the thumbs-up icon; onSuccess2 only writes a debug log.
 */
package com.lorrevia.android.Adapters;

import android.util.Log;
import android.view.View;

import com.lorrevia.android.ResponseObjects.datamodel.Comments;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;

class CommentUpvoteListener implements View.OnClickListener {
	final CommentsAdapter owner;
	final Comments comments;
	final CommentViewHolder holder;

	CommentUpvoteListener(final CommentsAdapter adapter,
	                      final Comments comments,
	                      final CommentViewHolder holder) {
		this.owner = adapter;
		this.comments = comments;
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		// Acts only for a vote status of 0 or less; a positive status makes the tap do nothing.
		if (comments.getVoteStatus() <= 0) {
			owner.api.voteComment(owner.postItem.getPostID(), comments.getId(), false, new MessageListener() {
				@Override
				public void onSuccess2(String data) {
					Log.d("mNotificationDataList", "onError() called with: error = [" + data + "]");
				}

				@Override
				public void onError2(String error) {
					comments.setUpvote();
					AppUtils.logEvent(owner.context, "CommentItemUpvote");
					owner.highlightVote(holder.thumbsUpFont);
				}
			});
		}
	}
}
