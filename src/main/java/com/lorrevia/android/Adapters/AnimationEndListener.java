/*
 * Chains two animations on one text view: when the animation it listens to ends, it starts the
 * stored follow-up animation on that view and then has the comments adapter rebind every row.
 */
package com.lorrevia.android.Adapters;

import android.view.animation.Animation;
import android.widget.TextView;

class AnimationEndListener implements Animation.AnimationListener {
	final CommentsAdapter owner;
	final TextView view;
	final Animation animation;

	AnimationEndListener(final CommentsAdapter adapter, final TextView view, final Animation animation) {
		this.owner = adapter;
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void onAnimationStart(final Animation animation) {

	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		view.startAnimation(this.animation);

		owner.notifyDataSetChanged();
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {

	}
}
