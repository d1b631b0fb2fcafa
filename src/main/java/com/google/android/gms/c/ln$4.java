package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ln$4 extends lo {
    final Context a;
    final lp b;

    ln$4(Context context, lp callback) {
        super();
        a = context;
        b = callback;
    }

    @Override
    public void a() {
        SharedPreferences sharedPreferences = ln.b(a);
        Bundle  bundle = new Bundle();
        // Reads 0 when nothing was stored, so a stored 0 and an unset key look the same.
        bundle.putInt("webview_cache_version", sharedPreferences.getInt("webview_cache_version", 0));
        // With a null callback the result is dropped.
        if (b != null) {
            b.a(bundle);
        }
    }
}
