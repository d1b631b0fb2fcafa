package com.cyveria.android;

/**
 * Plain holder for a user's profile fields; none is required or checked.
 */
public class AccountInfo {
    public String emailAddress;
    public String avatarUrl;
    public String firstName;
    public String lastName;
}
