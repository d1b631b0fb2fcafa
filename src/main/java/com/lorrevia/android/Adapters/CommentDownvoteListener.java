/*
 * Handles a tap on a comment's thumbs-down by sending a vote request for that comment through the
 * adapter's api, passing true as the vote flag. Local state changes only in onError2, which sets
 * the comment's downvote, logs the event and highlights the thumbs-down icon; onSuccess2 only
 * writes a debug log.
 */
package com.lorrevia.android.Adapters;

import android.util.Log;
import android.view.View;

import com.lorrevia.android.ResponseObjects.datamodel.Comments;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;

class CommentDownvoteListener implements View.OnClickListener {
	final CommentsAdapter owner;
	final Comments comments;
	final CommentViewHolder holder;

	CommentDownvoteListener(final CommentsAdapter adapter,
	                        final Comments comments,
	                        final CommentViewHolder holder) {
		this.owner = adapter;
		this.comments = comments;
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		// Acts only for a vote status of 0 or more; a negative status makes the tap do nothing.
		if (comments.getVoteStatus() >= 0) {
			owner.api.voteComment(owner.postItem.getPostID(), comments.getId(), true, new MessageListener() {
				@Override
				public void onSuccess2(String data) {
					Log.d("mNotificationDataList", "onError() called with: error = [" + data + "]");
				}

				@Override
				public void onError2(String error) {
					comments.setDownvote();
					AppUtils.logEvent(owner.context, "CommentItemDownvote");

					owner.highlightVote(holder.thumbsDownFont);
				}
			});
		}
	}
}
