/*
 * Touch listener for TouchImageView. Each event goes to the scale and gesture detectors first.
 * When no zoom or animation is active, the listener then handles down, drag and up itself.
 * Afterwards it always applies the matrix, forwards the event to userTouchListener and fires
 * matrixChangeListener.
 */
package com.lorrevia.android.views;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener {

    final TouchImageView view;

    // Last touch point
    private PointF lastTouch;

    TouchHandler(TouchImageView view) {
        this.view = view;
        lastTouch = new PointF();
    }
    public boolean onTouch(View v, MotionEvent event) {
        // The detectors run before the state check, so onScaleBegin can switch to ZOOM first and
        // keep a pinch from also dragging.
        view.scaleDetector.onTouchEvent(event);
        view.gestureDetector.onTouchEvent(event);
        PointF currentTouch = new PointF(event.getX(), event.getY());

        // ZOOM and ANIMATE_ZOOM skip the drag handling, but the matrix is still applied and the
        // listeners still fire below.
        if (view.state == State.NONE || view.state == State.DRAG || view.state == State.FLING) {
            switch (event.getAction()) {
                // A finger landing on the image stops a running fling and starts a drag.
                case MotionEvent.ACTION_DOWN:
                    lastTouch.set(currentTouch);
                    if (view.fling != null)
                        view.fling.cancel();
                    view.setState(State.DRAG);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (view.state == State.DRAG) {
                        // drag image
                        float deltaX = currentTouch.x - lastTouch.x;
                        float deltaY = currentTouch.y - lastTouch.y;
                        float fixTransX = view.fixDragDelta(deltaX, view.viewWidth, view.getImageWidth());
                        float fixTransY = view.fixDragDelta(deltaY, view.viewHeight, view.getImageHeight());
                        view.matrix.postTranslate(fixTransX, fixTransY);
                        view.fixTranslation();
                        // lastTouch moves with every event, so each delta covers one step; from
                        // (100,200) to (112,195) the delta is (12,-5).
                        lastTouch.set(currentTouch.x, currentTouch.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    view.setState(State.NONE);
                    break;
            }
        }
        // The matrix is applied on every event, whether or not it changed.
        view.setImageMatrix(view.matrix);

        if (view.userTouchListener != null) {
            view.userTouchListener.onTouch(v, event);
        }

        // fire matrix change listener
        if (view.matrixChangeListener != null) {
            view.matrixChangeListener.onMatrixChanged();
        }

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
