/*
 * Keeps the orientation and the caller's transformer so that setOrientation can reinstall it. In
 * vertical mode the transformer is wrapped to cancel the pager's horizontal page offset and add
 * the same offset vertically. Touch events are also remapped by swapXY before the stock ViewPager
 * logic sees them. In horizontal mode every call passes straight through to ViewPager.
 */
package com.example.diyiproject.viewpager.transformer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that can page vertically: swipes up and down turn the pages, and each page is moved
 * from its horizontal slot to the same slot below the current one before the page transformer's
 * own offsets apply, so a transformer sees the pages as stacked vertically.
 */
public class OrientedViewPager extends ViewPager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;

    private PageTransformer pageTransformer;

    private boolean reverseDrawingOrder;

    public OrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        // Reapplies the last transformer, possibly null, so that its wrapping matches the new
        // orientation.
        setPageTransformer(reverseDrawingOrder, pageTransformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        this.pageTransformer = transformer;
        this.reverseDrawingOrder = reverseDrawingOrder;
        if (orientation != Orientation.VERTICAL) {
            super.setPageTransformer(reverseDrawingOrder, transformer);
            return;
        }
        // Installed even when transformer is null, since vertical stacking needs a transformer to
        // run at all.
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (transformer != null) {
                    transformer.transformPage(page, position);
                }
                // ViewPager places a page position × width to the side; subtracting that and
                // adding position × height moves it below instead. Position 1 on a 1080 × 1920
                // pager gets −1080 in x and +1920 in y, on top of the inner transformer's offsets.
                page.setTranslationX(page.getTranslationX() - page.getWidth() * position);
                page.setTranslationY(page.getTranslationY() + page.getHeight() * position);
            }
        });
    }

    /**
     * Maps a vertical swipe onto the horizontal one the pager understands (and back: the mapping
     * is its own inverse).
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Scales y onto the width range and x onto the height range: y 960 on a 1920-high,
        // 1080-wide pager becomes x 540. A zero width or height makes these divisions give
        // infinity or NaN.
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (orientation != Orientation.VERTICAL) {
            return super.onInterceptTouchEvent(event);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The children get the event as it came.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (orientation != Orientation.VERTICAL) {
            return super.onTouchEvent(event);
        }
        // A finger moving up lowers the mapped x, which the pager reads as a leftward swipe, so it
        // turns to the next page.
        return super.onTouchEvent(swapXY(event));
    }
}
