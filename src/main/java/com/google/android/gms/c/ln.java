package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Future;

@ke
public final class ln {
    /**
     * Each overload wraps one read or write of a single preference key in a task and returns the
     * result of its g().
     */
    public static Future a(Context context, int n) {
        return new ln$3(context, n).g();
    }

    public static Future a(Context context, lp callback) {
        return new ln$2(context, callback).g();
    }

    public static Future a(Context context, boolean enabled) {
        return new ln$1(context, enabled).g();
    }

    /**
     * Every reader and writer shares the "admob" file in private mode, so they all see the same
     * keys.
     */
    static SharedPreferences b(Context context) {
        return context.getSharedPreferences("admob", 0);
    }

    public static Future b(Context context, lp callback) {
        return new ln$4(context, callback).g();
    }

    public static Future b(Context context, boolean enabled) {
        return new ln$5(context, enabled).g();
    }

    public static Future c(Context context, lp callback) {
        return new ln$6(context, callback).g();
    }
}
