package com.cyveria.android;

/**
 * Callback that reports only whether an operation succeeded, with no other detail.
 */
public interface BoolCallback2 {
    void onResult(boolean isSuccess);
}
