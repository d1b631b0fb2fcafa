/*
 * Animates TouchImageView from its current zoom to endZoom over 500 ms with accelerate-decelerate
 * easing. Meanwhile the tapped image point slides from its starting screen position to the view's
 * centre. The constructor sets ANIMATE_ZOOM, which blocks dragging in TouchHandler and the
 * double-tap toggle in GestureListener. Each run scales, translates, applies the matrix and
 * reposts itself until progress reaches 1, then sets the state to NONE.
 */
package com.lorrevia.android.views;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

class ZoomAnimator implements Runnable {

    final TouchImageView view;

    private AccelerateDecelerateInterpolator interpolator;
    /**
     * Wall-clock start time; progress is measured from this value.
     */
    private long startTime;

    /*
     * Zoom at the start and at the end of the animation
     */
    private float startZoom, endZoom;

    /**
     * Passed unchanged to scaleImage on every frame.
     */
    private boolean stretch;

    /*
     * Focus points for zooming
     */
    private float focusX, focusY;
    private PointF startPoint;
    private PointF endPoint;

    ZoomAnimator(TouchImageView view, float endZoom, float x, float y, boolean stretch) {
        this.view = view;
        this.interpolator = new AccelerateDecelerateInterpolator();
        view.setState(State.ANIMATE_ZOOM);
        startTime = System.currentTimeMillis();
        startZoom = view.currentZoom;
        this.endZoom = endZoom;
        this.stretch = stretch;
        // Converted to bitmap coordinates so the focus stays attached to the same image point
        // while the scale changes.
        PointF pt = view.viewToBitmapPoint(x, y, false);
        focusX = pt.x;
        focusY = pt.y;

        /*
         * Used for translating image during scaling
         */
        startPoint = view.bitmapToViewPoint(focusX, focusY);
        // Every zoom animation ends with the focus point at the view centre.
        endPoint = new PointF(view.viewWidth / 2, view.viewHeight / 2);
    }
    public void run() {
        float t = getProgress();
        // Returns a factor relative to the current zoom, because scaleImage multiplies the
        // existing scale.
        double zoom = interpolateZoom(t);
        view.scaleImage(zoom, focusX, focusY, stretch);
        // Translation comes after scaling, so it corrects wherever the scaling moved the focus
        // point.
        translate(t);
        view.fixScaleTranslation();
        view.setImageMatrix(view.matrix);

        if (view.matrixChangeListener != null) {
            view.matrixChangeListener.onMatrixChanged();
        }

        // Finally, check if animation has completed.
        if (t < 1f) {
            // We haven't finished zooming
            view.postOnAnimationCompat(this);
        } else {
            // Finished zooming
            view.setState(State.NONE);
        }

    }
    private void translate(float t) {
        // Linear in eased progress; with start x 300, end x 540 and t 0.5 the target is 420.
        float targetX = startPoint.x + (endPoint.x - startPoint.x) * t;
        float targetY = startPoint.y + (endPoint.y - startPoint.y) * t;
        // Measured after this frame's scaling, so the translation brings the focus exactly onto
        // the target.
        PointF curr = view.bitmapToViewPoint(focusX, focusY);
        view.matrix.postTranslate(targetX - curr.x, targetY - curr.y);

    }
    private float getProgress() {
        long currTime = System.currentTimeMillis();
        // 250 ms elapsed gives 0.5, and the accelerate-decelerate curve maps 0.5 to 0.5.
        float elapsed = (currTime - startTime) / 500f;
        // Clamping makes the final frames return exactly 1, which ends the animation in run.
        elapsed = Math.min(1f, elapsed);
        return interpolator.getInterpolation(elapsed);
    }
    /**
     * Interpolated zoom, relative to the current zoom.
     */
    private double interpolateZoom(float t) {
        // With startZoom 1, endZoom 3 and t 0.5, the target is 2; from a current zoom of 1.5 this
        // returns a factor of about 1.333.
        double zoom = startZoom + (endZoom - startZoom) * t;
        return zoom / view.currentZoom;
    }
}
