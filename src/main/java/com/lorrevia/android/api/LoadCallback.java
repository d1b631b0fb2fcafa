/*
 * Between onStart and the final call, postProgress can carry an int progress value.
 */
package com.lorrevia.android.api;

/**
 * Follows one load: onStart when it is sent, then postSuccess with the result or postFailure.
 */
public interface LoadCallback<T> {
    void onStart();
    void postProgress(int progress);
    void postSuccess(T result);
    void postFailure(Throwable throwable);
}
