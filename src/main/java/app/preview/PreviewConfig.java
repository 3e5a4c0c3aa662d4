/*
 * Holds the viewfinder size, a rotation value and a size strategy, which stays CenterFillStrategy
 * until setStrategy replaces it. Applies the strategy to pick a preview size and its rectangle.
 */
package app.preview;

import android.graphics.Rect;

import java.util.List;

import com.journeyapps.barcodescanner.Size;

public class PreviewConfig {

    private SizeStrategy strategy;
    private Size viewfinderSize;
    private int orientation;
    private boolean swapped = false;

    public PreviewConfig(int rotation, Size size) {
        this.strategy = new CenterFillStrategy();
        this.orientation = rotation;
        this.viewfinderSize = size;
    }

    public Size choosePreview(List<Size> preferredSizes, boolean useSensorOrientation) {
        Size wantSize = getWantSize(useSensorOrientation);
        // chooseBest sorts the passed list in place; with a null want size the list keeps its
        // order and its first entry is returned.
        return strategy.chooseBest(preferredSizes, wantSize);
    }

    /**
     * @param useSensorOrientation True if the Sensor Orientation should be used.
     *
     * @return Our desired preview size (i.e., the same aspect ratio as the viewfinder).
     */
    public Size getWantSize(boolean useSensorOrientation) {
        if (viewfinderSize == null) return null;
        if (useSensorOrientation) return viewfinderSize.rotate();
        return viewfinderSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public Rect getPreviewRect(Size previewSize) {
        // Uses the unrotated viewfinder size, whatever flag choosePreview was given.
        return strategy.computeRect(previewSize, viewfinderSize);
    }

    public void setStrategy(SizeStrategy strategy) {
        this.strategy = strategy;
    }
}
