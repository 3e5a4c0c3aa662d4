/*
 * Chooses and places preview sizes for a fill layout. scaleCrop resizes the preview, keeping its
 * shape, until it covers the wanted size, and computeRect centers the result so the overflow is
 * cut evenly on both sides.
 */
package app.preview;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public class CenterFillStrategy extends SizeStrategy {
    private static final String TAG = CenterFillStrategy.class.getSimpleName();

    @Override
    protected float score(Size previewSize, Size wantSize) {
        // A size with a zero or negative side scores 0.
        if (previewSize.width <= 0 || previewSize.height <= 0) return 0f;

        // Scale weight: 1.0 when the preview needs no scaling, lower otherwise.
        Size scaled = previewSize.scaleCrop(wantSize);
        float scaleScore = scaled.width * 1.0F / previewSize.width;
        if (scaleScore > 1.0f) {
            scaleScore = (float) Math.pow(1.0f / scaleScore, 1.1);
        }

        // Weight from the ratio between the wanted area and the scaled area.
        float dratio = wantSize.width * 1.0F / scaled.width * (wantSize.height * 1.0F / scaled.height);
        float weightRatio = 1.0f / dratio / dratio / dratio;

        return scaleScore * weightRatio;
    }

    @Override
    public Rect computeRect(Size previewSize, Size wantSize) {
        Size scaled = previewSize.scaleCrop(wantSize);
        Log.i(TAG, "Preview: " + previewSize + "; Scaled: " + scaled + "; Want: " + wantSize);
        // Example: a 1920x1080 preview in a 1080x1080 want stays 1920x1080, so midX is 420 and the
        // rect spans -420 to 1500 horizontally.
        int midX = (scaled.width - wantSize.width) / 2;
        int midY = (scaled.height - wantSize.height) / 2;
        return new Rect(-midX, -midY, scaled.width - midX, scaled.height - midY);
    }
}
