package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ln$2 extends lo {
    final Context a;
    final lp b;

    ln$2(Context context, lp callback) {
        super();
        a = context;
        b = callback;
    }

    @Override
    public void a() {
        SharedPreferences sharedPreferences = ln.b(a);
        Bundle  bundle = new Bundle();
        // An unset key reads as true, so HTTPS counts as on until false is stored.
        bundle.putBoolean("use_https", sharedPreferences.getBoolean("use_https", true));
        // A null callback is allowed, and the value is then read but not delivered.
        if (b != null) {
            b.a(bundle);
        }
    }
}
