package com.cyveria.android;

/**
 * Plain holder for a referred user's fields; none is required or checked.
 */
public class AccountInfo {
    public String profileImage;
    public String registrationDate;
    public String emailId;
    public String name;
}
