/*
 * Lays out the first child at the row's full width and every further child after it, past the
 * right edge, at the content's height. Intercepting a mostly horizontal drag hands the gesture to
 * onTouchEvent, which scrolls the row by the finger's movement within 0..menuWidth and on release
 * snaps it open or shut. A static field holds the one open row and is shared by every instance, so
 * a touch on another row, or a tap on the open row's content, closes it.
 */
package com.example.diyiproject.view.dialog.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row whose first child fills the row and whose other children (the menu buttons) wait to
 * its right. Swiping left reveals them; it snaps open past half their width, else shut. Only one
 * row is open at a time: it is remembered until closed.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Static, so it is shared by every row in the process and holds a view reference until it is
     * cleared.
     */
    private static SwipeMenuLayout openLayout;

    /**
     * Sum of the menu children's widths, recomputed on each layout; it is the largest scroll the
     * row allows.
     */
    private int menuWidth;
    private int touchSlop;
    private float downX, downY, lastX;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        // Needs at least one child: with none, getChildAt(0) is null and measuring fails.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            // Menu children get their natural width and exactly the content's height, so the
            // buttons match the row height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The row reports only the content's size; the menu width is never added, so the menu
        // stays outside the visible bounds.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A row 1080 wide with buttons 200 and 160 wide places them at 1080–1280 and 1280–1440,
        // which makes menuWidth 360.
        int left = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, getMeasuredHeight());
            left += width;
            if (i > 0) {
                menuWidth += width;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here as well as in onTouchEvent, because the down event does not reach
                // onTouchEvent when a child handles it.
                downX = lastX = event.getX();
                downY = event.getY();
                // A touch on another row shuts the open one.
                if (openLayout != null && openLayout != this) {
                    closeIfCached();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // Only a drag past the touch slop that is more horizontal than vertical is taken;
                // the parent is then told not to intercept, so a scrolling parent does not move
                // vertically.
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row shuts it.
                if (getScrollX() > 0 && event.getX() < getWidth() - getScrollX()) {
                    closeIfCached();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // Returning true keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left grows the scroll: going from lastX 500 to x 470 adds 30 px,
                // and the result is clamped to 0..menuWidth.
                int scroll = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, scroll)), 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The half-way rule with menuWidth 360: a scroll of 181 snaps open and 180 snaps
                // shut; a cancel is handled the same way as a lift.
                if (getScrollX() > menuWidth / 2) {
                    scrollTo(menuWidth, 0);
                    openLayout = this;
                } else {
                    scrollTo(0, 0);
                    // The shared slot is cleared only when it points at this row, so another row
                    // that is open stays remembered.
                    if (openLayout == this) {
                        openLayout = null;
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shuts the row whose menu is open, if any.
     */
    public void closeIfCached() {
        // Acts on whichever row is open, which need not be this one.
        if (openLayout != null) {
            openLayout.scrollTo(0, 0);
            openLayout = null;
        }
    }
}
