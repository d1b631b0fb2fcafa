/*
 * Receives the Bundle that a reader task fills with one stored setting.
 */
package com.google.android.gms.c;

import android.os.Bundle;

public interface lp {
    void a(Bundle bundle);
}
