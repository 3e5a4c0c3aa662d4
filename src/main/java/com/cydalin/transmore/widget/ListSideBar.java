/*
 * Draws the 27 index labels in equal-height cells down the view and maps the touch's y position to
 * a cell. DOWN and MOVE report a letter only when the finger reaches a different cell, and that
 * cell stays highlighted until UP or CANCEL clears it. The listener is optional and is passed
 * entries of LETTERS.
 */
package com.cydalin.transmore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The vertical A-Z and # index beside a sorted list. Touching or dragging over it reports the
 * letter under the finger.
 */
public class ListSideBar extends View {
    /**
     * This order is both the top-to-bottom draw order and the index space that touches use; "#" is
     * cell 0.
     */
    public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnTouchLetterChangeListener {
        void onLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener listener;
    /**
     * -1 means no cell is touched. Otherwise the value is 0 to 26 and marks the cell drawn in the
     * highlight colour.
     */
    private int touchedIndex = -1;

    public ListSideBar(Context context) {
        this(context, null);
    }

    public ListSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 11sp is converted to pixels for the current display, so the labels follow the user's
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets height / 27 pixels; on a bar 540 px tall, a cell is 20 px.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.rgb(0x3f, 0x7c, 0xe0) : Color.DKGRAY);
            // Centre of cell i, shifted by half of (descent + ascent) so that the middle of the
            // text, not its baseline, sits on that centre.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finds the cell in proportion to height: with height 540 and y = 250, 250 / 540 * 27 =
        // 12.5, which truncates to 12, "L".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Drags above or below the bar give a negative or too-large index, which is clamped to the
        // first or last cell.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Repeated MOVE events inside one cell neither notify again nor redraw.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true keeps the gesture's later MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
