/*
 * Read-only to callers: the fields are package-private and only getters are public, so nothing
 * outside this package can set them.
 */
package com.lorrevia.android.ResponseObjects;

/**
 * The envelope every API answer carries: status code, error flag, error texts and a message for
 * the user.
 */
public class Response {
    int status;
    boolean error;
    String[] errors;
    String userMessage;

    public int getStatus() {
        return status;
    }

    public boolean getError() {
        return error;
    }

    public String[] getErrors() {
        return errors;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
