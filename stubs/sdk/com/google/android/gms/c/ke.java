// Stand-in for the Google Mobile Ads SDK's internal marker annotation (obfuscated "ke") on ln.
package com.google.android.gms.c;

public @interface ke {
}
