/*
 * Chains a second animation onto a TextView and refreshes the post list once the first animation
 * ends.
 */
package com.lorrevia.android.Adapters;

import android.view.animation.Animation;
import android.widget.TextView;

class PostAnimationEndListener implements Animation.AnimationListener {
    final PostAdapter owner;
    final TextView view;
    final Animation animation;

    PostAnimationEndListener(PostAdapter owner, TextView view, Animation animation) {

        this.owner = owner;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // this.animation is the stored follow-up, not the finished animation passed in as the
        // parameter.
        view.startAnimation(this.animation);


        // Every visible row rebinds, so state changed before the animation is drawn from the model
        // again.
        owner.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
