/*
 * Keeps the whole image transform in one Matrix. fitImageToView computes the fit scale whenever
 * the drawable or the view size changes, and resets zoom to 1. Gestures then call scaleImage and
 * the fix methods, which rescale about a focus point and pull the image back inside the view.
 * currentZoom tracks scale relative to that fit, so getImageWidth and getImageHeight give the
 * on-screen size; saved zoom and translation are reapplied at the next fit.
 */
package com.lorrevia.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, double-tap zoom, drag and fling. The image is first fitted inside the
 * view (zoom 1); currentZoom multiplies that fit, between minScale and maxScale.
 */
public class TouchImageView extends ImageView {

    Context context;
    /**
     * The only transform applied to the drawable; ImageView copies it, so changes show only after
     * setImageMatrix, as at the end of fitImageToView.
     */
    Matrix matrix;
    /**
     * Scratch array of the matrix's nine values, overwritten by every method that reads the
     * matrix.
     */
    float[] matrixValues;
    /**
     * Set in onSizeChanged; both are 0 until layout, which makes fitImageToView return early.
     */
    int viewWidth, viewHeight;
    State state;
    /**
     * Scale relative to the fit-inside scale: 1 shows the whole image, and 2 shows it at twice
     * that size.
     */
    float currentZoom;
    /**
     * With maxScale, the bounds for currentZoom; scaleImage may go 25% past either one when
     * stretching.
     */
    float minScale;
    float maxScale;
    FlingRunnable fling;
    ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    OnMatrixChangedListener matrixChangeListener;
    /**
     * The caller's listener, stored by the overridden setOnTouchListener instead of replacing
     * TouchHandler.
     */
    OnTouchListener userTouchListener;
    GestureDetector.OnDoubleTapListener doubleTapListener;

    // Image size at zoom 1, and a state restored before the view was measured.
    private float matchViewWidth, matchViewHeight;
    private SavedState restoredState;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        matrix = new Matrix();
        matrixValues = new float[9];
        // Without stretch, zoom stays between the fitted size and three times it.
        currentZoom = 1f;
        minScale = 1f;
        maxScale = 3f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        // The MATRIX scale type makes the view draw through the image matrix instead of fitting
        // the image by itself.
        setScaleType(ScaleType.MATRIX);
        setState(State.NONE);
        // super is called directly because the override below only records a listener.
        super.setOnTouchListener(new TouchHandler(this));
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // TouchHandler stays installed and hands each event on to this listener.
        userTouchListener = listener;
    }

    void setState(State state) {
        this.state = state;
    }

    float getImageWidth() {
        // Example: a 1000x500 image in a 500x500 view fits at scale 0.5, so matchViewWidth is 500
        // and at zoom 2 this returns 1000.
        return matchViewWidth * currentZoom;
    }

    float getImageHeight() {
        return matchViewHeight * currentZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable is refitted, which discards any zoom and pan.
        fitImageToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Refitting here is what first positions the image, since viewWidth and viewHeight are 0
        // before layout.
        fitImageToView();
    }

    /**
     * Centres the whole image in the view at zoom 1, then applies a restored state if one waits.
     */
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        // Nothing is fitted without a drawable, a measured view or an intrinsic size; a drawable
        // with no intrinsic size, such as a ColorDrawable reporting -1, is skipped.
        if (matrix == null || drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1000x500 image in a 500x800 view gives scale min(0.5, 1.6) = 0.5, so it fits
        // as 500x250 and is moved down by (800-250)/2 = 275.
        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        matchViewWidth = scale * drawable.getIntrinsicWidth();
        matchViewHeight = scale * drawable.getIntrinsicHeight();
        currentZoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - matchViewWidth) / 2, (viewHeight - matchViewHeight) / 2);
        if (restoredState != null) {
            currentZoom = restoredState.zoom;
            // Rebuilds the matrix from scratch: the fit scale times the saved zoom, then the saved
            // top-left offset that onSaveInstanceState read from MTRANS_X/Y.
            matrix.setScale(scale * currentZoom, scale * currentZoom);
            matrix.postTranslate(restoredState.translateX, restoredState.translateY);
            setScaleType(restoredState.scaleType);
            // Cleared so a restored state is applied only once.
            restoredState = null;
            // Clamps the restored position in case the view size differs from when it was saved.
            fixScaleTranslation();
        }
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so it never leaves a gap at an edge it could cover.
     */
    void fixTranslation() {
        matrix.getValues(matrixValues);
        // MTRANS_X and MTRANS_Y are the image's top-left corner in view pixels.
        float fixX = getFixTrans(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
        float fixY = getFixTrans(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    /**
     * As fixTranslation, and centres the image on each axis where it is smaller than the view.
     */
    void fixScaleTranslation() {
        // Runs fixTranslation first, then overrides the offset on any axis where the image is
        // smaller than the view.
        fixTranslation();
        matrix.getValues(matrixValues);
        // Example: a 300-wide image in a 500-wide view gets X set to 100, whatever fixTranslation
        // chose.
        if (getImageWidth() < viewWidth) {
            matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
        }
        if (getImageHeight() < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
        }
        // setValues writes the edited array back, which makes the centring take effect.
        matrix.setValues(matrixValues);
    }

    /**
     * Returns the shift that brings trans into the allowed range, or 0 if it is already inside.
     * Content no larger than the view may sit anywhere inside it, from 0 to view minus content;
     * larger content must cover the view, from view minus content to 0. Example: view 500, content
     * 800, trans 50 gives a range of -300 to 0, so this returns -50.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) {
            return minTrans - trans;
        }
        if (trans > maxTrans) {
            return maxTrans - trans;
        }
        return 0;
    }

    /**
     * An image no larger than the view does not move on that axis.
     */
    float fixDragDelta(float delta, float viewSize, float contentSize) {
        // When the content is larger than the view, delta is returned unchanged.
        return contentSize <= viewSize ? 0 : delta;
    }

    /**
     * Multiplies the zoom by deltaScale around the focus point. With stretch the zoom may go a
     * quarter beyond minScale..maxScale (a pinch then animates back); without, it stops at them.
     */
    void scaleImage(double deltaScale, float focusX, float focusY, boolean stretch) {
        // Example: with minScale 1 and maxScale 3, stretch allows a zoom from 0.75 to 3.75.
        float lowerScale = stretch ? minScale * 0.75f : minScale;
        float upperScale = stretch ? maxScale * 1.25f : maxScale;
        float origScale = currentZoom;
        // Example: zoom 2.5, deltaScale 2 and no stretch would give 5; zoom is capped at 3 and
        // deltaScale becomes 3 / 2.5 = 1.2, so the matrix grows only as far as the limit.
        currentZoom *= deltaScale;
        if (currentZoom > upperScale) {
            currentZoom = upperScale;
            deltaScale = upperScale / origScale;
        } else if (currentZoom < lowerScale) {
            currentZoom = lowerScale;
            deltaScale = lowerScale / origScale;
        }
        // Scaling about the focus keeps that point still on screen; fixScaleTranslation then pulls
        // the edges back.
        matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
        fixScaleTranslation();
    }

    /**
     * The bitmap coordinates under view point (x, y), kept inside the bitmap when clipToBitmap.
     */
    PointF viewToBitmapPoint(float x, float y, boolean clipToBitmap) {
        matrix.getValues(matrixValues);
        // Expects a drawable to be set and a fit to have run, since the image size comes from
        // matchViewWidth and matchViewHeight.
        float origW = getDrawable().getIntrinsicWidth();
        float origH = getDrawable().getIntrinsicHeight();
        // Example: with origW 1000 and the image shown 500 wide at X 0, view x 250 maps to bitmap
        // x 500.
        float finalX = (x - matrixValues[Matrix.MTRANS_X]) * origW / getImageWidth();
        float finalY = (y - matrixValues[Matrix.MTRANS_Y]) * origH / getImageHeight();
        if (clipToBitmap) {
            // Clamping puts a point outside the image on the nearest bitmap edge.
            finalX = Math.min(Math.max(finalX, 0), origW);
            finalY = Math.min(Math.max(finalY, 0), origH);
        }
        return new PointF(finalX, finalY);
    }

    /**
     * The view coordinates of bitmap point (bx, by).
     */
    PointF bitmapToViewPoint(float bx, float by) {
        matrix.getValues(matrixValues);
        // Fractions of the bitmap size, scaled to the on-screen size; this inverts
        // viewToBitmapPoint without clipping.
        float px = bx / getDrawable().getIntrinsicWidth();
        float py = by / getDrawable().getIntrinsicHeight();
        return new PointF(matrixValues[Matrix.MTRANS_X] + getImageWidth() * px,
                matrixValues[Matrix.MTRANS_Y] + getImageHeight() * py);
    }

    void postOnAnimationCompat(Runnable runnable) {
        // ViewCompat runs the runnable on the next animation frame.
        ViewCompat.postOnAnimation(this, runnable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is nested under "instanceState" so onRestoreInstanceState can
        // unwrap it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        matrix.getValues(matrixValues);
        bundle.putFloat("zoom", currentZoom);
        // Only zoom, translation and scale type are saved; the drawable is not.
        bundle.putFloat("translateX", matrixValues[Matrix.MTRANS_X]);
        bundle.putFloat("translateY", matrixValues[Matrix.MTRANS_Y]);
        bundle.putSerializable("scaleType", getScaleType());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            restoredState = new SavedState(this, bundle.getFloat("zoom"), bundle.getFloat("translateX"),
                    bundle.getFloat("translateY"), (ScaleType) bundle.getSerializable("scaleType"));
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            // If the view already has an image and a size, the state applies now; otherwise it
            // waits in restoredState for the next fit.
            fitImageToView();
            return;
        }
        super.onRestoreInstanceState(state);
    }
}
