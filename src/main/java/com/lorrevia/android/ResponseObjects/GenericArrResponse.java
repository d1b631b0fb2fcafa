/*
 * getData returns the list object itself, so changes a caller makes show in this response.
 */
package com.lorrevia.android.ResponseObjects;

import java.util.ArrayList;

/**
 * Response carrying a list of payloads of type T; data stays null when the answer has none.
 */
public class GenericArrResponse<T> extends Response {
    ArrayList<T> data;

    public ArrayList<T> getData() {
        return data;
    }
}
