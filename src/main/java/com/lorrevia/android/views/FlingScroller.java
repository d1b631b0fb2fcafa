/*
 * Wraps Scroller on API levels below 9 and OverScroller from 9 on. The choice is made once in the
 * constructor and recorded in legacy, so only one of the two fields is ever created. Each method
 * forwards to that one object.
 */
package com.lorrevia.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/**
 * OverScroller needs API 9; this annotation tells lint the class handles older levels itself.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class FlingScroller {

    final TouchImageView imageView;

    boolean legacy;
    Scroller scroller;
    OverScroller overScroller;

    public FlingScroller(TouchImageView imageView, Context context) {
        this.imageView = imageView;
        if (Build.VERSION.SDK_INT < 9) {
            legacy = true;
            scroller = new Scroller(context);
        } else {
            legacy = false;
            overScroller = new OverScroller(context);
        }
    }

    /**
     * The min and max bounds limit where the fling can come to rest.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        if (legacy) {
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        } else {
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }
    }

    public void forceFinished(boolean finished) {
        if (legacy) {
            scroller.forceFinished(finished);
        } else {
            overScroller.forceFinished(finished);
        }
    }

    public boolean isFinished() {
        if (legacy) {
            return scroller.isFinished();
        } else {
            return overScroller.isFinished();
        }
    }

    /**
     * Returns false once the animation is over, which is FlingRunnable's signal to stop reposting.
     */
    public boolean computeScrollOffset() {
        if (legacy) {
            return scroller.computeScrollOffset();
        } else {
            overScroller.computeScrollOffset();
            return overScroller.computeScrollOffset();
        }
    }

    /**
     * Gives the position as of the last computeScrollOffset call, so call that first.
     */
    public int getCurrX() {
        if (legacy) {
            return scroller.getCurrX();
        } else {
            return overScroller.getCurrX();
        }
    }

    public int getCurrY() {
        if (legacy) {
            return scroller.getCurrY();
        } else {
            return overScroller.getCurrY();
        }
    }
}
