/*
 * Declares a callback that receives one pair of strings, passed as key and value.
 */
package com.lorrevia.android.callbacks;

public interface KeyValueListener {
    void onKeyValue(String key, String value);
}
