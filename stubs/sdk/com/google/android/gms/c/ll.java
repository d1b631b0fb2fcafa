// Stand-in for the Google Mobile Ads SDK's internal task base class (obfuscated "ll") that ln's
// preference tasks extend: g() runs the task's a() on a background thread and returns its Future.
package com.google.android.gms.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ll {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public abstract void a();

    public abstract void b();

    public final Future g() {
        return EXECUTOR.submit(this::a);
    }
}
