/*
 * getBitmap checks the shared memory cache first, then the disk file named after the URL's hash,
 * decoding it and caching it in memory on a hit. loadImage downloads afresh on a new thread every
 * time and writes the file. It then reads the image back through getBitmap and posts the bitmap to
 * the main thread for the view. The memory cache exists only after the first addImageCache call.
 */
package com.moe.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Images by URL from a memory cache and a disk cache; loadImage downloads one into both on a
 * background thread. A size above 0 scales images down to at most that many pixels a side.
 */
public class ImageFetcher {
    /**
     * Static, so every fetcher shares one cache, sized by whichever addImageCache call ran first.
     */
    private static LruCache<String, Bitmap> memoryCache;
    private final int imageSize;
    private File diskCacheDir;

    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
        diskCacheDir = new File(context.getCacheDir(), "images");
    }

    public void addImageCache(ImageCacheParams params) {
        // The disk folder belongs to each instance and is replaced on every call.
        diskCacheDir = params.diskCacheDir;
        // Locks on the class so that two fetchers cannot both create the shared cache.
        synchronized (ImageFetcher.class) {
            if (memoryCache == null) {
                memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // Entries are weighed in bytes, so the limit matches memCacheSize.
                        return bitmap.getByteCount();
                    }
                };
            }
        }
    }

    private File diskFile(String url) {
        // The file name is the URL's hashCode in hex; for example, a hash of 255 gives "ff".
        return new File(diskCacheDir, Integer.toHexString(url.hashCode()));
    }

    /** The cached image, or null when it was not downloaded yet. */
    public Bitmap getBitmap(String url) {
        // Before addImageCache there is no memory cache, so every call decodes from disk.
        Bitmap bitmap = memoryCache == null ? null : memoryCache.get(url);
        File file = diskFile(url);
        if (bitmap == null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (imageSize > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // Example: a 2000x1500 file with imageSize 500 gives inSampleSize 4, decoding to
                // about 500x375.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / imageSize);
                options.inJustDecodeBounds = false;
            }
            // Returns null if the file cannot be decoded, and nothing is cached in that case.
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap != null && memoryCache != null) {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /** Downloads the image into the cache in the background, then shows it in view (if any). */
    public void loadImage(final String url, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creates the folder on first use; if it is still missing, opening the file
                    // throws an IOException, which is handled below.
                    diskCacheDir.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(diskFile(url));
                    byte[] buffer = new byte[8192];
                    // Copies until read reports the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    // Decoding runs on this background thread, scaled by imageSize.
                    final Bitmap bitmap = getBitmap(url);
                    if (view != null && bitmap != null) {
                        // Views must be touched on the main thread, so the bitmap is posted there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Any network or file error is only logged, and the view is left as it was.
                    Log.e("ImageFetcher", "loadImage " + url, e);
                }
            }
        }).start();
    }
}
