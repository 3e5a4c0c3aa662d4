/*
 * Chooses and places preview sizes for a fit layout. scaleFit resizes the preview, keeping its
 * shape, to lie inside the wanted size, and computeRect centers it with non-negative offsets.
 */
package app.preview;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public class CenterFitStrategy extends SizeStrategy {
    private static final String TAG = CenterFitStrategy.class.getSimpleName();

    @Override
    protected float score(Size previewSize, Size wantSize) {
        if (previewSize.width <= 0 || previewSize.height <= 0) {
            return 0f;
        }
        Size scaled = previewSize.scaleFit(wantSize);

        float scaleScore = scaled.width * 1.0F / previewSize.width;
        // Upscaling is penalized: a 640x480 preview fitted into 1280x960 gives 2.0, which becomes
        // 0.5^1.1 ≈ 0.47, while halving instead keeps 0.5.
        if (scaleScore > 1.0f) {
            scaleScore = (float) Math.pow(1.0f / scaleScore, 1.1);
        }

        float croppingWidth = scaled.width * 1.0f / wantSize.width;
        float croppingHeight = scaled.height * 1.0f / wantSize.height;
        float croppingScore = croppingWidth + croppingHeight;
        croppingScore = 1.0f / croppingScore / croppingScore;

        return scaleScore * croppingScore;
    }

    /**
     * @param previewSize The size of the preview.
     * @param wantSize The desired size to show the preview.
     *
     * @return A rect to be used for scaled preview in the Want Size.
     */
    @Override
    public Rect computeRect(Size previewSize, Size wantSize) {
        Size scaled = previewSize.scaleFit(wantSize);
        Log.i(TAG, "Preview: " + previewSize + "; Scaled: " + scaled + "; Want: " + wantSize);
        int midX = (scaled.width - wantSize.width) / 2;
        // Integer division truncates: 1280x720 fitted into 720x720 is 720x405, so midY is -157 and
        // the rect runs from y 157 to 562.
        int midY = (scaled.height - wantSize.height) / 2;
        return new Rect(-midX, -midY, scaled.width - midX, scaled.height - midY);
    }
}
