package com.lorrevia.android.views;

/**
 * Fired on every touch event and on every fling or zoom-animation frame.
 */
public interface OnMatrixChangedListener {

    /**
     * Called when the image matrix has changed.
     */
    public void onMatrixChanged();
}
