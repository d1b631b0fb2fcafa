package com.lorrevia.android.Utility;

import android.os.Build;

/**
 * Class that holds the sdk version of the phone.
 */
public class SdkInfo {
    /**
     * Read once when the class loads; the device API level can't change at runtime.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
}
