/*
 * Clips the image to the largest circle that fits the view, centred in it, by setting a circular
 * clip on the canvas before the normal ImageView drawing runs.
 */
package com.cydalin.transmore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside a circle (avatars). */
public class CircleImageView extends ImageView {
    /**
     * One path is reused for every draw and reset each time, so drawing allocates no new Path.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the view has no size and there is no circle to build, so the image is
        // drawn unclipped.
        if (w > 0 && h > 0) {
            clip.reset();
            // The radius is half the shorter side: a 200x120 view gets a circle of radius 60
            // centred at (100, 60).
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            // save and restore bracket the clip so that it does not reach anything drawn after
            // this view on the same canvas.
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
