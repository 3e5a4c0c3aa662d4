/*
 * Shows one image from the "path" extra with drag and pinch zoom. initData loads the bitmap,
 * scales it by the smaller of the width and height ratios and centres it. onTouch switches between
 * none, drag and zoom modes. Each move rebuilds imageMatrix from savedMatrix, captured when the
 * gesture started. adjustScale then clamps the zoom, and constrainImage keeps the image centred or
 * against the screen edges.
 */
package com.cydalin.transmore.ui.send;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

import util.BitmapLoader;

public class PhotoPreviewActivity extends BaseActivity implements View.OnTouchListener {
    private Bitmap bitmap;
    /**
     * Finger distance in pixels below which a second pointer neither starts nor continues a zoom,
     * which keeps startDistance well above zero.
     */
    private final float pinchThreshold = 10f;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startDistance;
    private final int MODE_NONE = 0;
    private final int MODE_DRAG = 1;
    private final int MODE_ZOOM = 2;
    private int mode = MODE_NONE;
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Defaults only; initImage replaces both with the display's pixel size.
     */
    private int screenHeight = 480;
    private int screenWidth = 320;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private float minScale = 1f;
    private float currentScale = 1f;
    private float maxScale = 10f;
    private ImageView imageView;

    /**
     * Maps the bitmap bounds through imageMatrix. On each axis, an image smaller than the screen
     * is centred; otherwise any gap at either edge is closed. Example: a width of 800 on a 1080
     * screen with left 50 gives dx = 540 - 400 - 50 = 90.
     */
    private void constrainImage() {
        float dx = 0, dy = 0;
        RectF mRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        imageMatrix.mapRect(mRect);
        float imgWidth = mRect.width();
        float imgHeight = mRect.height();
        if (imgWidth < screenWidth) {
            dx = screenWidth / 2 - imgWidth / 2 - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < screenWidth) {
            dx = screenWidth - mRect.right;
        }
        if (imgHeight < screenHeight) {
            dy = screenHeight / 2 - imgHeight / 2 - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < screenHeight) {
            dy = screenHeight - mRect.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Clamps only during zoom. Below minScale the matrix becomes a plain minScale scale, with its
     * translation restored by constrainImage. Above maxScale, the matrix from the gesture start
     * comes back.
     */
    private void adjustScale() {
        currentScale = getCurrentScale();
        if (mode == MODE_ZOOM) {
            if (currentScale < minScale) {
                imageMatrix.setScale(minScale, minScale);
            }
            if (currentScale > maxScale) {
                imageMatrix.set(savedMatrix);
            }
        }
        constrainImage();
    }

    /**
     * Example: a 1080x1920 screen and a 2000x1000 bitmap give 0.54 and 1.92, so 0.54 is chosen and
     * the image fits the width.
     */
    private float calcMinScale() {
        float scaleX = (float) screenWidth / bitmapWidth;
        float scaleY = (float) screenHeight / bitmapHeight;
        return scaleX < scaleY ? scaleX : scaleY;
    }

    /**
     * If loading throws, the method returns before any matrix is set, leaving the image view
     * without a bitmap.
     */
    private void initImage() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imageView = findViewById(R.id.image_view);
        imageView.setOnTouchListener(this);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        try {
            bitmap = BitmapLoader.loadBitmap(path, screenWidth, screenHeight, null);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            new StringBuilder().append("init: ").append(e.toString());
            return;
        }
        minScale = calcMinScale();
        imageMatrix.setScale(minScale, minScale);
        constrainImage();
        imageView.setImageMatrix(imageMatrix);
    }

    @Override
    public void initInjector() {

    }

    @Override
    @TargetApi(17)
    protected void initData() {
        initImage();
    }

    private void calcMidPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    private float calcSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Both modes start from savedMatrix, so each move is measured from the gesture start, not from
     * the last move. Zoom uses current spacing over startDistance: fingers 300 px apart after
     * starting at 150 px double the size around midPoint.
     */
    private void handleMove(MotionEvent event) {
        switch (mode) {
            case MODE_DRAG:
                imageMatrix.set(savedMatrix);
                imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                break;
            case MODE_ZOOM:
                float endDistance = calcSpacing(event);
                if (endDistance > pinchThreshold) {
                    imageMatrix.set(savedMatrix);
                    float scale = endDistance / startDistance;
                    System.out.println(scale + "<==放大缩小倍数");
                    imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking removes the pointer index, so second-finger down and up events match
        // POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                mode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = calcSpacing(event);
                // Fingers closer than pinchThreshold leave the mode as drag.
                if (startDistance > pinchThreshold) {
                    savedMatrix.set(imageMatrix);
                    calcMidPoint(event);
                    mode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
        }
        view.setImageMatrix(imageMatrix);
        adjustScale();
        return true;
    }

    /**
     * Reads only the X scale; every scale in this class is applied equally to both axes.
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    public void initViews() {


    }
}
