/*
 * Declares a callback with two argument-free methods, one for a start and one for an end.
 */
package com.lorrevia.android.callbacks;

public interface StateListener {
    void onBegin();
    void onEnd();
}
