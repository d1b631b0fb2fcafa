// Stand-in for Google Play Services' ConnectionResult: only a type here, since the stand-in client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
