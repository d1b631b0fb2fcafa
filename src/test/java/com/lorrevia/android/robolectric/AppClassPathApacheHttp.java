/*
 * Changes Robolectric's instrumentation so that the listed package prefixes load outside the
 * sandbox, on top of Android's default setup.
 */
package com.lorrevia.android.robolectric;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (registered in META-INF/services/org.robolectric.config.AndroidConfigurer): org.apache.http.*
 * is loaded from the test class path (httpclient 4.5.14 / httpcore 4.4.16) by the ordinary class loader, not by
 * Robolectric's sandbox class loader.
 *
 * <p>Why: the sandbox class loader reads class bytes from android-all FIRST. android-all (SDK 35) contains 15 legacy
 * org.apache.http classes (conn.ssl.SSLSocketFactory, params.HttpConnectionParams, ...), the old Android versions,
 * and they win over httpclient 4.5.14's same-named classes. DefaultHttpClient then fails on https with
 * "IncompatibleClassChangeError: Class org.apache.http.conn.ssl.SSLSocketFactory does not implement the requested
 * interface org.apache.http.conn.scheme.SchemeSocketFactory". Not acquiring the package keeps httpclient whole.
 * The stand-in servers are kept out of the sandbox too, so that their threads outlive a test's sandbox.
 */
public class AppClassPathApacheHttp extends AndroidConfigurer {
    /**
     * Hands the ShadowProviders that Robolectric supplies to AndroidConfigurer unchanged.
     */
    public AppClassPathApacheHttp(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The defaults run first, so the exclusions add to Android's standard setup rather than
        // replace it.
        super.configure(builder, interceptors);
        // The trailing dot limits the exclusion to this package and its subpackages.
        builder.doNotAcquirePackage("org.apache.http.");
        // the stand-in servers (stubs/server) and their server libraries run beside the sandbox, not in it
        builder.doNotAcquirePackage("com.lorrevia.standin.");
        builder.doNotAcquirePackage("com.corundumstudio.");
        builder.doNotAcquirePackage("io.netty.");
    }
}
