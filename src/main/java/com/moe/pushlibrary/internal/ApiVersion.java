/*
 * Distinguishes server API versions; V1 replies report success differently from later versions.
 */
package com.moe.pushlibrary.internal;

public enum ApiVersion {
    V1,
    V2
}
