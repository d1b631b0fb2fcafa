/*
 * Implementations receive one boolean: true when the redemption went through, false otherwise.
 */
package com.cyveria.android;

/**
 * Callback that reports only whether a reward redemption succeeded, with no other detail.
 */
public interface RedeemCallback {
    void onResult(boolean isSuccess);
}
