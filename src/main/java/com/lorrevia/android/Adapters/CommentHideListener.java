/*
 * Hides the comments menu card, held in a static field of CommentsActivity, by setting it to GONE
 * whenever the clicked view is tapped.
 */
package com.lorrevia.android.Adapters;

import android.view.View;

import com.lorrevia.android.Activities.CommentsActivity;

class CommentHideListener implements View.OnClickListener {
	final CommentsAdapter owner;

	CommentHideListener(final CommentsAdapter adapter) {
		this.owner = adapter;
	}

	@Override
	public void onClick(final View v) {
		CommentsActivity.commentsMenuCard.setVisibility(View.GONE);
	}
}
