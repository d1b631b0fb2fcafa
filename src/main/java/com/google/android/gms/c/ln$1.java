package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;

final class ln$1 extends lo {
    final Context a;
    final boolean b;

    ln$1(Context context, boolean enabled) {
        super();
        a = context;
        b = enabled;
    }

    @Override
    public void a() {
        // apply() writes to disk in the background, and later reads in this process still see the
        // value.
        SharedPreferences.Editor editor = ln.b(a).edit();
        editor.putBoolean("use_https", b);
        editor.apply();
    }
}
