/*
 * A ViewPager whose swipe paging is off until setScanScroll(true) is called, since scanScroll
 * starts false and both touch hooks then return false.
 */
package com.example.diyiproject.viewpager.transformer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止滚动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {
        private boolean scanScroll = false;

        public NoScrollViewPager(Context context) {
            super(context);
        }

        public NoScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // The && short-circuits, so while scanScroll is false the ViewPager's own gesture
            // tracking never sees the event, and touches go on to the child views.
            return scanScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scanScroll && super.onTouchEvent(ev);
        }
        //设置是否能左右滚动
        public void setScanScroll(boolean isCanScroll) {
            this.scanScroll = isCanScroll;
        }
}
