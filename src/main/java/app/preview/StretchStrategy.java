/*
 * Scores preview sizes for a stretched layout, where computeRect returns the full wanted rectangle
 * at the origin whatever the preview's shape.
 */
package app.preview;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

public class StretchStrategy extends SizeStrategy {

    /**
     * Folds a ratio and its inverse together, e.g. 0.5 and 2 both give 2.
     */
    private static float normalizeRatio(float ratio) {
        if (ratio < 1) return 1 / ratio;
        return ratio;
    }

    @Override
    protected float score(Size previewSize, Size wantSize) {
        if (previewSize.width <= 0 || previewSize.height <= 0) return 0f;

        float shru = previewSize.width * 1.0F / wantSize.width;
        float shrv = previewSize.height * 1.0F / wantSize.height;

        // A preview half as wide and half as tall as wanted gives 1 / 2 / 2 = 0.25.
        float shr = 1.0f / normalizeRatio(shru) / normalizeRatio(shrv);
        // Difference between the preview and the wanted aspect ratio.
        float dratio = previewSize.width * 1.0F / previewSize.height /
            (wantSize.width * 1.0F / wantSize.height);
        dratio = normalizeRatio(dratio);
        float wratio = 1.0f / dratio / dratio / dratio;

        return shr * wratio;
    }

    @Override
    public Rect computeRect(Size previewSize, Size wantSize) {
        return new Rect(0,0,wantSize.width,wantSize.height);
    }
}
