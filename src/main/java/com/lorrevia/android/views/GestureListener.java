/*
 * Receives callbacks from TouchImageView's gesture detector and maps them onto the view. A
 * confirmed single tap goes to doubleTapListener if set, otherwise to performClick, and a long
 * press goes to performLongClick. A fling replaces any running FlingRunnable with a new one. A
 * double tap toggles between minScale and maxScale through a ZoomAnimator.
 */
package com.lorrevia.android.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final TouchImageView view;

    GestureListener(TouchImageView view) {
        this.view = view;
    }
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (view.doubleTapListener != null) {
            return view.doubleTapListener.onSingleTapConfirmed(e);
        }
        return view.performClick();
    }
    @Override
    public void onLongPress(MotionEvent e) {
        view.performLongClick();
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Cancelling the old fling keeps two runnables from moving the matrix at once.
        if (view.fling != null) {
            view.fling.cancel();
        }
        view.fling = new FlingRunnable(view, (int) velocityX, (int) velocityY);
        view.postOnAnimationCompat(view.fling);
        // Returns the superclass result, so the fling does not report itself as consumed.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean consumed = false;
        if (view.doubleTapListener != null) {
            consumed = view.doubleTapListener.onDoubleTap(e);
        }
        // The zoom toggle only starts from NONE; it is skipped while a zoom, drag, fling or
        // animation is in progress.
        if (view.state == State.NONE) {
            // Uses exact equality, so with min 1 and max 3 a zoom of 1 goes to 3 and any other
            // zoom, such as 2, goes to 1.
            float targetZoom = (view.currentZoom == view.minScale) ? view.maxScale : view.minScale;
            ZoomAnimator doubleTap = new ZoomAnimator(view, targetZoom, e.getX(), e.getY(), false);
            view.postOnAnimationCompat(doubleTap);
            consumed = true;
        }
        // True if the user's listener consumed the tap or a zoom animation was started.
        return consumed;
    }
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (view.doubleTapListener != null) {
            return view.doubleTapListener.onDoubleTapEvent(e);
        }
        return false;
    }
}
