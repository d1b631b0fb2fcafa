/*
 * Holds only the token; getAuthToken returns null if the reply had none.
 */
package com.lorrevia.android.ResponseObjects.datamodel;

/**
 * Payload of GET /ping: a fresh session token.
 */
public class PingResult {
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }
}
