/*
 * Scales dp by the screen density and rounds, so 10 dp at density 1.5 gives 15 px.
 */
package app.util;

import android.content.Context;

/**
 * Converts layout units to pixels.
 */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
