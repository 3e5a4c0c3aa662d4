/*
 * Declares a decoder that reads an image's size from a Uri, decodes sampled rectangular regions,
 * and reports whether it is ready or releases it.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface RegionDecoder {
    Point readSize(Context context, Uri uri) throws Exception;
    Bitmap decodeRegion(Rect rect, int sampleSize);
    boolean isReady();
    void release();
}
