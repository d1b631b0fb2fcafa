/*
 * Hides a FloatingActionButton while nested content scrolls down and brings it back when it
 * scrolls up, as a CoordinatorLayout behavior. onStartNestedScroll opts in to vertical scrolls,
 * and onNestedScroll picks hide or show from the sign of the consumed vertical distance. Both
 * animate the button with the property animator, or with a 200 ms view animation on older
 * platforms. The isAnimating flag is shared between the scroll callback and the hide listeners, so
 * a hide is not restarted while one runs.
 */
package com.lorrevia.android.Utility;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Set by the start callbacks of the hide animations and cleared on end or cancel; only the
     * hide branch in onNestedScroll checks it.
     */
    boolean isAnimating = false;

    /**
     * This two-argument signature is the one CoordinatorLayout uses when the behavior is named in
     * a layout's layout_behavior attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View directTargetChild, View target, int nestedScrollAxes) {
        // Only an exactly vertical axis value is accepted here, and anything else is left to the
        // base class. Returning false means this behavior gets no nested scroll events for that
        // scroll.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, fab, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        if (dyConsumed > 0 && !isAnimating && fab.getVisibility() == View.VISIBLE) {
                // User scrolled down and the FAB is currently visible -> hide the FAB
            hide(fab);

        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
                // User scrolled up and the FAB is currently not visible -> show the FAB
            show(fab);
        }
    }

    private void hide(final FloatingActionButton button) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Scale and alpha only shrink the button visually, so the end callback also sets it
            // GONE. withLayer draws it on a hardware layer while the animation runs.
            ViewCompat.animate(button).scaleX(0.0f).scaleY(0.0f).alpha(0.0f)
                    .setInterpolator(interpolator).withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            isAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            view.setVisibility(View.GONE);
                            isAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            isAnimating = false;
                        }
                    })
                    .start();
        } else {
            final Animation animation = AnimationUtils.loadAnimation(button.getContext(), android.R.anim.fade_out);
            animation.setInterpolator(interpolator);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    button.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            button.startAnimation(animation);
        }
    }

    private void show(final FloatingActionButton button) {
        // Visibility is set first, because a GONE button would not draw the animation that
        // follows.
        button.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(button).scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                    .setInterpolator(interpolator).withLayer()
                    .setListener(null).start();
        } else {
            final Animation animation = AnimationUtils.loadAnimation(button.getContext(), android.R.anim.fade_in);
            animation.setDuration(200);
            animation.setInterpolator(interpolator);
            button.startAnimation(animation);
        }
    }
}
