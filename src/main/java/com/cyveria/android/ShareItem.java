package com.cyveria.android;

/**
 * Plain holder for one share recipient and the message sent to it; no field is checked.
 */
public class ShareItem {
    public String name;
    public String email;
    public String phone;
    public String identifier;
    public String body;
    public String subject;
}
