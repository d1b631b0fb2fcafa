/*
 * Lists the two HTTP request methods, GET and POST.
 */
package com.moe.pushlibrary.internal;

public enum HttpMethod {
    GET,
    POST
}
