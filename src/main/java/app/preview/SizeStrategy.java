package app.preview;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.journeyapps.barcodescanner.Size;

public abstract class SizeStrategy {
    private static final String TAG = SizeStrategy.class.getSimpleName();

    /**
     * Get the weight of this preview size.
     * The higher, the better.
     * @param previewSize The preview size.
     * @param wantSize The desired preview size.
     * @return The weight.
     */
    protected abstract float score(Size previewSize, Size wantSize);

    /**
     * @param previewSize The size of the preview.
     * @param wantSize The desired size to show the preview.
     *
     * @return A rect to be used for scaled preview in the Want Size.
     */
    public abstract Rect computeRect(Size previewSize, Size wantSize);

    /**
     * Throws IndexOutOfBoundsException on an empty list. With a null wantSize, returns the first
     * size in input order.
     */
    public Size chooseBest(List<Size> sizes, Size wantSize) {
        List<Size> sortedSizes = sortBySize(sizes, wantSize);
        Log.i(TAG, "Viewfinder size: " + wantSize);
        Log.i(TAG, "Preview in order of preference: " + sortedSizes);
        return sortedSizes.get(0);
    }

    /**
     * Sorts the caller's list in place and returns that same list, so the list must be mutable.
     * The sort is stable, so sizes with equal scores keep their input order. score runs again on
     * every comparison.
     */
    public List<Size> sortBySize(List<Size> sizes, final Size viewfinderSize) {
        if (viewfinderSize == null) return sizes;
        // Sort the sizes by descending score against the viewfinder size.
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size o1, Size o2) {
                float s1 = score(o1, viewfinderSize);
                float s2 = score(o2, viewfinderSize);

                return Float.compare(s2, s1);
            }
        });
        return sizes;
    }
}
