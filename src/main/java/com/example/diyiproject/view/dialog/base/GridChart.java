/*
 * Draws a scrollable, zoomable grid chart from a list of MenuGroup. setData stores the list and
 * runs onDataChanged, which finds the top grid value and the label widths, then redraws,
 * optionally while progress grows from 0 to 1. Each onDraw asks the subclass for the visible
 * range, draws the grid, moves the canvas to slot coordinates for the series and x labels, and
 * restores it for the legend. initPaint is not called here, so a subclass must call it before the
 * style's text size and grid color apply; onDataChanged measures with the paint as it is at that
 * time.
 */
package com.example.diyiproject.view.dialog.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.example.diyiproject.menu.MenuGroup;
import com.example.diyiproject.style.base.BaseStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the grid charts: one slot per MenuGroup along x, values up from a 0 baseline. From top
 * to bottom the view holds a text band, the plot, the x labels and the legend band; y labels sit
 * left of chartLeft. Drags scroll the slots, pinches widen them, and taps and long presses go to
 * the subclass. An empty list draws nothing.
 */
public abstract class GridChart extends View {

    /**
     * Slots the plot shows at once before it has to scroll, at zoom 1.
     */
    private static final int VISIBLE_SLOTS = 7;
    /**
     * Intervals between grid lines; drawGrid draws five lines, from 0 up to maxValue.
     */
    private static final int GRID_LINES = 4;

    /**
     * setData keeps the caller's list itself; onDraw and the gesture code read it later.
     */
    protected List<MenuGroup> data = new ArrayList<MenuGroup>();
    /**
     * First and last visible group, both inclusive; set by calculateVisibleRange.
     */
    protected int startIndex, endIndex;
    protected Paint textPaint = new Paint();
    protected float chartLeft;
    /**
     * Horizontal scroll of the slots, 0 at the first group and negative towards later ones.
     */
    protected float scrollOffset;
    protected float touchX, touchY;
    protected boolean longPressed;
    protected BaseStyle config;

    private Paint gridPaint = new Paint();
    /**
     * Largest count rounded up to a multiple of GRID_LINES, or 0 when every count is 0.
     */
    private int maxValue;
    /**
     * Width of the widest x label with a gap.
     */
    private float labelWidth;
    /**
     * Slot width factor, held between 1 and 4 by onScale.
     */
    private float zoom = 1f;
    /**
     * Share of the values drawn, 0 to 1 while setData animates.
     */
    private float progress = 1f;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public GridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return onTouchDown(e.getX(), e.getY());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onSingleTap(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                GridChart.this.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so a drag to the left makes
                // the offset more negative and brings later groups in.
                scrollChart(-distanceX);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: zoom 3.5 with a scale factor of 1.2 gives 4.2, which is held at 4.
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                // The content width changes with zoom, so the offset is clamped again against the
                // new limits.
                scrollChart(0);
                return true;
            }
        });
    }

    /**
     * Shows the groups; with animate the values grow from the baseline over the style's duration.
     */
    public void setData(List<MenuGroup> data, boolean animate) {
        this.data = data;
        // Back at the first group; onDataChanged runs before any drawing so maxValue and chartLeft
        // match the new list.
        scrollOffset = 0;
        onDataChanged();
        if (animate && getConfig().isEnabled()) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(getConfig().getDuration());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // getItemHeightRatio multiplies by progress, so every value grows from the
                    // baseline together.
                    progress = (Float) animation.getAnimatedValue();
                    onChartUpdated();
                }
            });
            animator.start();
        } else {
            progress = 1f;
            onChartUpdated();
        }
    }

    private void scrollChart(float distance) {
        // Example: chart width 600, slots of 100 and 10 groups give 1000 of content, so the offset
        // stays within -400 to 0; content narrower than the chart cannot scroll.
        float minOffset = Math.min(0, getChartWidth() - getItemScaledWidth() * data.size());
        scrollOffset = Math.max(minOffset, Math.min(0, scrollOffset + distance));
        onChartUpdated();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes taken from the view (gradients) are only right once it has them.
        if (!data.isEmpty()) {
            onDataChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        calculateVisibleRange();
        drawGrid(canvas);
        canvas.save();
        // Clipping at chartLeft keeps scrolled slots from drawing over the y labels.
        canvas.clipRect(chartLeft, 0, getWidth(), getHeight());
        canvas.translate(chartLeft + scrollOffset, 0);
        drawChart(canvas);
        drawBottomLabels(canvas);
        // Restored before the legend so it is drawn in view coordinates.
        canvas.restore();
        drawBottomLegend(canvas);
    }

    /**
     * Horizontal guide lines with their values left of the plot.
     */
    private void drawGrid(Canvas canvas) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // textPaint is shared with drawBottomLabels, so alignment and color are set on each use.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(getConfig().getTintColor());
        float top = getTextHeight();
        for (int i = 0; i <= GRID_LINES; i++) {
            // i = 0 is the baseline at getChartBottom and i = GRID_LINES is the top at
            // getTextHeight; with maxValue 20 the labels read 0, 5, 10, 15, 20.
            float y = getChartBottom() - (getChartBottom() - top) * i / GRID_LINES;
            canvas.drawLine(chartLeft, y, getWidth(), y, gridPaint);
            // Right-aligned a quarter text size left of chartLeft; subtracting half of ascent plus
            // descent centres the digits on the line.
            canvas.drawText(String.valueOf(Math.round(maxValue * i / (float) GRID_LINES)),
                    chartLeft - textPaint.getTextSize() / 4, y - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }

    /**
     * Group names under the visible slots, drawn in slot coordinates.
     */
    private void drawBottomLabels(Canvas canvas) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getConfig().getTintColor());
        float y = getChartBottom() + getBottomTextHeight() / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = startIndex; i <= endIndex; i++) {
            canvas.drawText(data.get(i).getName(), getItemScaledWidth() * (i + 0.5f), y, textPaint);
        }
    }

    protected void initPaint() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getConfig().getTextSize());
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getConfig().getOverlayColor());
    }

    protected abstract BaseStyle getConfig();

    /**
     * Draws the series, with the canvas moved to slot coordinates: slot i spans
     * getItemScaledWidth()*i to getItemScaledWidth()*(i+1).
     */
    protected abstract void drawChart(Canvas canvas);

    /**
     * Draws the legend into the band at the bottom of the view, in view coordinates.
     */
    protected abstract void drawBottomLegend(Canvas canvas);

    /**
     * Sets startIndex and endIndex from scrollOffset.
     */
    protected abstract void calculateVisibleRange();

    protected boolean onTouchDown(float x, float y) {
        return true;
    }

    protected boolean onSingleTap(float x, float y) {
        return false;
    }

    /**
     * The gesture listener ignores this return value.
     */
    protected boolean onLongPress(float x, float y) {
        return false;
    }

    /**
     * The groups changed: takes the largest value and makes room for its label.
     */
    protected void onDataChanged() {
        maxValue = 0;
        labelWidth = 0;
        for (MenuGroup group : data) {
            maxValue = Math.max(maxValue, group.getMaxCount());
            // Each name's width plus half a text size of gap; getItemScaledWidth uses the widest
            // to limit how many slots are shown.
            labelWidth = Math.max(labelWidth, textPaint.measureText(group.getName()) + textPaint.getTextSize() / 2);
        }
        // a whole number on each grid line
        maxValue = (maxValue + GRID_LINES - 1) / GRID_LINES * GRID_LINES;
        // With a largest count of 13, maxValue becomes (13 + 3) / 4 * 4 = 16 and the lines read 0,
        // 4, 8, 12, 16; the y labels then take the width of "16" plus half a text size, and the
        // plot starts there.
        chartLeft = textPaint.measureText(String.valueOf(maxValue)) + textPaint.getTextSize() / 2;
    }

    /**
     * Scroll, zoom or animation moved: redraw.
     */
    protected void onChartUpdated() {
        invalidate();
    }

    protected float getItemScaledWidth() {
        // no more slots than their labels have room for; the rest is scrolled to
        int fit = (int) (getChartWidth() / Math.max(1f, labelWidth));
        // Example: chart width 700 and labelWidth 120 fit 5; with 10 groups, min(10, 7) gives 7
        // and then 5 slots, so each is 140 wide before zoom. The max calls keep a zero labelWidth
        // or fit from dividing by zero.
        return getChartWidth() / Math.max(1, Math.min(Math.min(data.size(), VISIBLE_SLOTS), fit)) * zoom;
    }

    /**
     * y of the value 0.
     */
    protected float getChartBottom() {
        // Leaves room below for the x label band and a legend band one text line high.
        return getHeight() - getTextHeight() - getBottomTextHeight();
    }

    /**
     * Pixels per value unit: the largest value reaches the top of the plot at getTextHeight().
     */
    protected float getItemHeightRatio() {
        // Example: chartBottom 340 and top 40 with maxValue 16 give 18.75 px per unit, or half
        // that at progress 0.5; max(1, ...) keeps an all-zero list from dividing by zero.
        return (getChartBottom() - getTextHeight()) / Math.max(1, maxValue) * progress;
    }

    protected float getTextHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Height of the x label band under the plot.
     */
    protected float getBottomTextHeight() {
        return getTextHeight() * 1.5f;
    }

    /**
     * Distance from the bottom of a text band up to its baseline.
     */
    protected float getTextOffsetY() {
        return textPaint.getFontMetrics().descent;
    }

    protected float getChartWidth() {
        // Width right of the y labels; chartLeft stays 0 until onDataChanged has run.
        return getWidth() - chartLeft;
    }
}
