/*
 * Draws five stars scaled to the view and keeps grade, which is 0 until the first tap, as the
 * count of lit stars. A finger lift picks the grade from the x position, redraws and reports it to
 * the listener.
 */
package com.example.diyiproject.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars. Tapping the n-th star lights stars 1 to n and reports the grade n.
 */
public class RatingBar extends View {

    public interface OnRateSelectedListener {
        void onRateSelected(int grade);
    }

    private static final int STAR_COUNT = 5;

    private int grade;
    private Paint paint = new Paint();
    private Path star = new Path();
    private OnRateSelectedListener onRateSelectedListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    public void setonRateSelectedListener(OnRateSelectedListener onRateSelectedListener) {
        this.onRateSelectedListener = onRateSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 32dp per star: five cells wide and one cell high, unless the parent's measure
        // spec says otherwise.
        int size = (int) (getResources().getDisplayMetrics().density * 32);
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) STAR_COUNT;
        // The outer radius is 45% of the smaller of cell width and height, so a star fits its cell
        // in either direction.
        float radius = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            star.reset();
            // Five outer and five inner points, starting at the top.
            for (int p = 0; p < 10; p++) {
                // Points are 36 degrees apart starting at minus 90, the top; even points are
                // outer, and odd ones inner at 40% of the radius.
                double angle = Math.PI * p / 5 - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cell * (i + 0.5f) + (float) (r * Math.cos(angle));
                float y = getHeight() / 2f + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            paint.setColor(i < grade ? Color.parseColor("#ffb400") : Color.LTGRAY);
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: width 500 and x 230 give 2.3, cut to 2, plus 1, so grade 3; a lift at x 500
            // gives 6, which is clamped to 5.
            int selected = (int) (event.getX() / getWidth() * STAR_COUNT) + 1;
            grade = Math.max(1, Math.min(STAR_COUNT, selected));
            invalidate();
            if (onRateSelectedListener != null) {
                onRateSelectedListener.onRateSelected(grade);
            }
        }
        // Returns true for every action so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }
}
