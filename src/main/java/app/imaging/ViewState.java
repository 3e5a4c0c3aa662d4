/*
 * Holds a Serializable snapshot of an image view's scale, center and rotation. The center is
 * copied into two floats at construction, since PointF is not Serializable. Each getCenter call
 * builds a new PointF, so callers can't change the stored center through it.
 */
package app.imaging;

import android.graphics.PointF;

import java.io.Serializable;

public class ViewState implements Serializable {
    private float centerX;
    private float centerY;
    private float scale;
    private int rotation;

    public ViewState(float scale, PointF center, int rotation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.rotation = rotation;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }
}
