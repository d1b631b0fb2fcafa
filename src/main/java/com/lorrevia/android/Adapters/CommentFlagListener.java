/*
 * Handles a tap on a comment's flag icon by sending a flag request through the adapter's api. The
 * comment's flag is toggled, the event logged and the flag icon highlighted in onError2, while
 * onSuccess2 only writes a debug log.
 */
package com.lorrevia.android.Adapters;

import android.util.Log;
import android.view.View;

import com.lorrevia.android.ResponseObjects.datamodel.Comments;
import com.lorrevia.android.callbacks.MessageListener;
import com.lorrevia.android.util.AppUtils;

class CommentFlagListener implements View.OnClickListener {
	final CommentsAdapter owner;
	final Comments comments;
	final CommentViewHolder holder;

	CommentFlagListener(final CommentsAdapter adapter,
	                    final Comments comments,
	                    final CommentViewHolder holder) {
		this.owner = adapter;
		this.comments = comments;
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {

		// The sent value is true only for a positive flag status: status 1 sends true, and status
		// 0 or below sends false.
		boolean flags = comments.getFlagStatus() <= 0;
		owner.api.flagComment(owner.postItem.getPostID(), comments.getId(), !flags, new MessageListener() {
			@Override
			public void onSuccess2(String data) {
				Log.d("mNotificationDataList", "onError() called with: error = [" + data + "]");
			}

			@Override
			public void onError2(String error) {
				comments.toggleFlag();
				AppUtils.logEvent(owner.context, "CommentItemFlag");
				owner.highlightVote(holder.flagFont);
			}
		});


	}
}
