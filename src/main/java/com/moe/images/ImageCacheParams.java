/*
 * Settings passed to ImageFetcher.addImageCache. The disk folder is fixed at construction, and the
 * memory budget in bytes defaults to an eighth of the VM's maximum memory.
 */
package com.moe.images;

import android.content.Context;

import java.io.File;

/**
 * Where ImageFetcher keeps images on disk (a folder of the app's cache dir) and how much of the
 * app's memory its in-memory cache may take.
 */
public class ImageCacheParams {
    final File diskCacheDir;
    int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

    public ImageCacheParams(Context context, String diskCacheDirName) {
        diskCacheDir = new File(context.getCacheDir(), diskCacheDirName);
    }

    /** percent is a fraction of the maximum memory, 0.05 to 0.8. */
    public void setMemCacheSizePercent(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8 (inclusive)");
        }
        // Example: 0.25 with 256 MB of maximum memory gives 64 MB; values outside 0.05 to 0.8
        // throw before anything changes.
        memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
    }
}
