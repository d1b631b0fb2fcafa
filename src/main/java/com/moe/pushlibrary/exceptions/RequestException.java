/*
 * Checked exception carrying the message that describes a failed push-service request.
 */
package com.moe.pushlibrary.exceptions;

/**
 * Thrown when the push service answers a request with a status other than 200.
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
