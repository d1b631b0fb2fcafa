/*
 * Base for the ln tasks; it leaves b() empty, so each task only supplies a().
 */
package com.google.android.gms.c;

abstract class lo extends ll {
    @Override
    public void b() {
    }
}
