/*
 * Names seven feed kinds as plain constants with no fields or behaviour.
 */
package com.lorrevia.android.Fragments;

public enum FeedType {

    TRENDING, LOCAL, BASECAMP, CHANNEL, PEEK, FAVPOST, USERPOSTS
}
