package com.cyveria.wom;

import android.graphics.Bitmap;

/**
 * Filled by ShareHelper.initReferral; there, email and phone carry the friend reward and its unit.
 */
public class ReferralInfo {
    public Bitmap avatar;
    public String name;
    public String message;
    public String source;
    public String email;

    public String imageUrl;
    public String appName;
    public String linkUrl;
    public String code;
    public boolean isInstallInvite;
    public boolean isEmailValid;
    public String phone;
}
