/*
 * Declares a loader that builds a thumbnail bitmap for a Uri and may throw any exception.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ThumbnailLoader {
    Bitmap loadThumbnail(Context context, Uri uri) throws Exception;
}
