package com.lorrevia.android.views;

/**
 * TouchHandler drags only in NONE, DRAG or FLING, and double-tap zoom starts only in NONE.
 */
enum State {
    /**
     * No touch
     */
    NONE,
    /**
     * One finger drag
     */
    DRAG,
    /**
     * Scale gesture
     */
    ZOOM,
    /**
     * Fling in progress
     */
    FLING,
    /**
     * Zoom animation in progress
     */
    ANIMATE_ZOOM
}
