/*
 * Animates a fling of TouchImageView's image. The constructor switches the view to FLING, computes
 * how far the translation may travel, and starts a FlingScroller. Each run applies the movement
 * since the previous frame to view.matrix and reposts itself while the scroller is still producing
 * positions. cancel stops it and resets the state to NONE.
 */
package com.lorrevia.android.views;

import android.graphics.Matrix;

class FlingRunnable implements Runnable {

    final TouchImageView view;

    FlingScroller scroller;
    int lastX;
    int lastY;

    FlingRunnable(TouchImageView view, int velocityX, int velocityY) {
        this.view = view;
        view.setState(State.FLING);
        scroller = new FlingScroller(view, view.context);
        view.matrix.getValues(view.matrixValues);

        // The matrix's translation entries give the image's current offset, which is where the
        // fling starts.
        int startX = (int) view.matrixValues[Matrix.MTRANS_X];
        int startY = (int) view.matrixValues[Matrix.MTRANS_Y];

        int minX, maxX, minY, maxY;

        // For an image 1500 wide in a 1000-wide view, minX = -500 and maxX = 0. An image that fits
        // gets min = max = startX, so it cannot move horizontally.
        if (view.getImageWidth() > view.viewWidth) {
            minX = view.viewWidth - (int) view.getImageWidth();
            maxX = 0;

        } else {
            minX = maxX = startX;
        }

        if (view.getImageHeight() > view.viewHeight) {
            minY = view.viewHeight - (int) view.getImageHeight();
            maxY = 0;

        } else {
            minY = maxY = startY;
        }

        scroller.fling(startX, startY, velocityX, velocityY, minX,
                maxX, minY, maxY);
        lastX = startX;
        lastY = startY;
    }
    /**
     * Cancel fling
     */
    public void cancel() {
        // Once run has nulled the scroller, cancel does nothing, not even the state reset.
        if (scroller != null) {
            view.setState(State.NONE);
            scroller.forceFinished(true);
        }
    }
    /**
     * The listener fires at the start of every frame, including the last one.
     */
    public void run() {

        if (view.matrixChangeListener != null) {
            view.matrixChangeListener.onMatrixChanged();
        }

        // When the scroller has finished, it is dropped and the runnable is not reposted.
        if (scroller.isFinished()) {
            scroller = null;
            return;
        }

        if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // postTranslate is relative, so only the step since the last frame is applied; lastX
            // -100 and newX -140 give -40.
            int transX = newX - lastX;
            int transY = newY - lastY;
            lastX = newX;
            lastY = newY;
            view.matrix.postTranslate(transX, transY);
            view.fixTranslation();
            view.setImageMatrix(view.matrix);
            view.postOnAnimationCompat(this);
        }
    }
}
