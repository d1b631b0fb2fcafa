package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;

final class ln$5 extends lo {
    final Context a;
    final boolean b;

    ln$5(Context context, boolean enabled) {
        super();
        a = context;
        b = enabled;
    }

    @Override
    public void a() {
        SharedPreferences.Editor editor = ln.b(a).edit();
        // Read back by ln$6, where an unset key defaults to true.
        editor.putBoolean("content_url_opted_out", b);
        editor.apply();
    }
}
