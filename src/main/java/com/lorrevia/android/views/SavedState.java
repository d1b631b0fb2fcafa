/*
 * Holds a TouchImageView together with its zoom, x/y translation and scale type as public fields,
 * all set once in the constructor.
 */
package com.lorrevia.android.views;

import android.widget.ImageView;

class SavedState {

    final TouchImageView view;

    public float zoom;
    public float translateX;
    public float translateY;
    public ImageView.ScaleType scaleType;

    public SavedState(TouchImageView view, float zoom, float translateX, float translateY, ImageView.ScaleType scaleType) {
        this.view = view;
        this.zoom = zoom;
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleType = scaleType;
    }
}
