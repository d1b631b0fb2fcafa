/*
 * Declares a callback with one method that takes no arguments and returns nothing.
 */
package com.lorrevia.android.callbacks;

public interface CompletionListener {
    void onComplete();
}
