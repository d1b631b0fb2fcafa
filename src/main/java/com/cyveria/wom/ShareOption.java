/*
 * A plain mutable holder: the constructor sets every field once with no checks, and since all
 * fields are public, callers may read or change them directly.
 */
package com.cyveria.wom;

import android.graphics.drawable.Drawable;

/**
 * One row of the share grid: an installed app (or App Invites) that can share the campaign, ordered
 * by sortOrder.
 */
public class ShareOption {
    public Drawable icon;
    public String label;
    public String packageName;
    /**
     * Used with packageName to address one exact activity, as ReferralUtils does through
     * setClassName.
     */
    public String activityName;
    public int sortOrder;
    public int themeColor;

    public ShareOption(Drawable icon, String label, String packageName, String activityName, int sortOrder, int themeColor) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.activityName = activityName;
        this.sortOrder = sortOrder;
        this.themeColor = themeColor;
    }
}
