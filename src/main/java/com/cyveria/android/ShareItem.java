package com.cyveria.android;

/**
 * Plain holder for one of the user's coupons; no field is checked.
 */
public class ShareItem {
    public String couponCode;
    public String couponExpiry;
    public String couponValue;
    public String campaignName;
    public String campaignId;
    public String couponUnit;
}
