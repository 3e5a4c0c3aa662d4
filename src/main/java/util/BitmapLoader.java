/*
 * Decodes in two passes. A bounds-only pass reads the image size, and a loop picks the largest
 * power-of-two sample that keeps both sides at or above the request. A second pass then decodes at
 * that sample.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file scaled down by a power of two so that it still covers the requested
 * size, which keeps large photos from filling the heap.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    /**
     * @param config pixel format, or null for the decoder's default
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 4000x3000 image asked for at 1000x700 gets sample 4 and decodes to 1000x750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // Fresh options drop inJustDecodeBounds, so this pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
