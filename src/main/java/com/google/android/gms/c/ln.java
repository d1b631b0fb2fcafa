/*
 * Stores and reads three ad settings in the private "admob" SharedPreferences file: whether to use
 * HTTPS, a WebView cache version number and a content-URL opt-out flag. Each public static method
 * wraps one read or write in a small lo task and returns the Future that the task's g() gives
 * back, while the task's a() does the actual work. Writers save one key with apply(). Readers copy
 * one key into a fresh Bundle and hand it to an lp callback. Every task reaches the file through
 * b(Context), so keys and defaults must match between each writer and its reader.
 */
package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.concurrent.Future;

@ke
public final class ln {
    /**
     * The overloads differ only by the second argument's type, so a(ctx, 3) writes the cache
     * version while a(ctx, true) writes the HTTPS flag, and b(ctx, true) writes the opt-out flag
     * instead.
     */
    public static Future a(Context context, int version) {
        return new WebViewCacheVersionWriter(context, version).g();
    }

    public static Future a(Context context, lp callback) {
        return new UseHttpsReader(context, callback).g();
    }

    public static Future a(Context context, boolean enabled) {
        return new UseHttpsWriter(context, enabled).g();
    }

    /**
     * Every task opens the file here, so the file name is the one place to change if the settings
     * move, and MODE_PRIVATE keeps the file to this app.
     */
    static SharedPreferences b(Context context) {
        return context.getSharedPreferences("admob", Context.MODE_PRIVATE);
    }

    public static Future b(Context context, lp callback) {
        return new WebViewCacheVersionReader(context, callback).g();
    }

    public static Future b(Context context, boolean optedOut) {
        return new ContentUrlOptedOutWriter(context, optedOut).g();
    }

    public static Future c(Context context, lp callback) {
        return new ContentUrlOptedOutReader(context, callback).g();
    }

    static final class UseHttpsWriter extends lo {
        final Context context;
        final boolean enabled;

        UseHttpsWriter(Context context, boolean enabled) {
            super();
            this.context = context;
            this.enabled = enabled;
        }

        @Override
        public void a() {
            SharedPreferences.Editor editor = ln.b(context).edit();
            editor.putBoolean("use_https", enabled);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a reader started afterwards already sees the new value.
            editor.apply();
        }
    }

    static final class UseHttpsReader extends lo {
        final Context context;
        final lp callback;

        UseHttpsReader(Context context, lp callback) {
            super();
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void a() {
            SharedPreferences sharedPreferences = ln.b(context);
            Bundle bundle = new Bundle();
            // An unset key reads as true, so HTTPS stays on until false is written.
            bundle.putBoolean("use_https", sharedPreferences.getBoolean("use_https", true));
            // With a null callback the value is read and then dropped.
            if (callback != null) {
                callback.a(bundle);
            }
        }
    }

    static final class WebViewCacheVersionWriter extends lo {
        final Context context;
        final int version;

        WebViewCacheVersionWriter(Context context, int version) {
            super();
            this.context = context;
            this.version = version;
        }

        @Override
        public void a() {
            SharedPreferences.Editor editor = ln.b(context).edit();
            editor.putInt("webview_cache_version", version);
            editor.apply();
        }
    }

    static final class WebViewCacheVersionReader extends lo {
        final Context context;
        final lp callback;

        WebViewCacheVersionReader(Context context, lp callback) {
            super();
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void a() {
            SharedPreferences sharedPreferences = ln.b(context);
            Bundle bundle = new Bundle();
            // Before any write the bundle holds webview_cache_version = 0.
            bundle.putInt("webview_cache_version", sharedPreferences.getInt("webview_cache_version", 0));
            if (callback != null) {
                callback.a(bundle);
            }
        }
    }

    static final class ContentUrlOptedOutWriter extends lo {
        final Context context;
        final boolean optedOut;

        ContentUrlOptedOutWriter(Context context, boolean optedOut) {
            super();
            this.context = context;
            this.optedOut = optedOut;
        }

        @Override
        public void a() {
            SharedPreferences.Editor editor = ln.b(context).edit();
            // Read back by ContentUrlOptedOutReader, where an unset key defaults to true.
            editor.putBoolean("content_url_opted_out", optedOut);
            editor.apply();
        }
    }

    static final class ContentUrlOptedOutReader extends lo {
        final Context context;
        final lp callback;

        ContentUrlOptedOutReader(Context context, lp callback) {
            super();
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void a() {
            SharedPreferences sharedPreferences = ln.b(context);
            Bundle bundle = new Bundle();
            // A device that never stored the flag therefore reports itself as opted out.
            bundle.putBoolean("content_url_opted_out", sharedPreferences.getBoolean("content_url_opted_out", true));
            if (callback != null) {
                callback.a(bundle);
            }
        }
    }
}
