package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;

final class ln$3 extends lo {
    final Context a;
    final int b;

    ln$3(Context context, int version) {
        super();
        a = context;
        b = version;
    }

    @Override
    public void a() {
        SharedPreferences.Editor editor = ln.b(a).edit();
        // The version is stored as given, with no range check, so negative ints are kept too.
        editor.putInt("webview_cache_version", b);
        editor.apply();
    }
}
