/*
 * Connects ScaleGestureDetector to TouchImageView. A pinch sets ZOOM, each step scales the image
 * by the detector's factor around the focus point, allowing overshoot. When the pinch ends, the
 * state goes back to NONE, and a zoom outside minScale..maxScale is animated back to the nearest
 * limit.
 */
package com.lorrevia.android.views;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TouchImageView view;

    ScaleListener(TouchImageView view) {
        this.view = view;
    }
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.setState(State.ZOOM);
        // Returning true tells the detector to go on delivering onScale for this gesture.
        return true;
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        view.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
        /*
         * Fire zoom event if registered
         */
        if (view.matrixChangeListener != null) {
            view.matrixChangeListener.onMatrixChanged();

        }
        // Marking the step handled makes the detector's next factor relative to this step rather
        // than accumulated.
        return true;
    }
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        view.setState(State.NONE);
        boolean animateToZoomBoundary = false;
        // With maxScale 3 and a current zoom of 3.4, the target becomes 3 and
        // animateToZoomBoundary is set.
        float targetZoom = view.currentZoom;
        if (view.currentZoom > view.maxScale) {
            targetZoom = view.maxScale;
            animateToZoomBoundary = true;

        } else if (view.currentZoom < view.minScale) {
            targetZoom = view.minScale;
            animateToZoomBoundary = true;
        }

        if (animateToZoomBoundary) {
            // The correction animation is centred on the middle of the view and allows stretching.
            ZoomAnimator fix = new ZoomAnimator(view, targetZoom, view.viewWidth / 2, view.viewHeight / 2, true);
            view.postOnAnimationCompat(fix);
        }
    }
}
