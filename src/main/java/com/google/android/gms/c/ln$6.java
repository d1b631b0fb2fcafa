package com.google.android.gms.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

final class ln$6 extends lo {
    final Context a;
    final lp b;

    ln$6(Context context, lp callback) {
        super();
        a = context;
        b = callback;
    }

    @Override
    public void a() {
        SharedPreferences sharedPreferences = ln.b(a);
        Bundle  bundle = new Bundle();
        // An unset key reads as true, so this counts as opted out until false is stored.
        bundle.putBoolean("content_url_opted_out", sharedPreferences.getBoolean("content_url_opted_out", true));
        // With a null callback nothing is delivered.
        if (b != null) {
            b.a(bundle);
        }
    }
}
