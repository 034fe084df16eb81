/*
 * Base page transformer for a ViewPager that moves pages vertically. For each page, transformPage
 * resets every transform property through applyBaseTransform, then lets the subclass adjust the
 * view in onTransform, then calls the empty onPostTransform hook. Subclasses override
 * isFadeEnabled or isTranslationFixed to change that reset.
 */
package com.example.diyiproject.viewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class VerticalBaseTransformer implements ViewPager.PageTransformer {
    //用于处理淡入淡出效果
    protected boolean isFadeEnabled() {
        return true;
    }
    //用于处理View滚动效果
    protected abstract void onTransform(View view, float position);

    protected boolean isTranslationFixed() {
        return false;
    }

    protected void applyBaseTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();

        // Every property is reset on each call because the same page view is transformed again on
        // every scroll step, and values from an earlier call would otherwise remain.
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationX(0);
        // Example: a page at position 1 gets translationY = -height, which lifts it one page
        // height; at position 0 it stays in place.
        view.setTranslationY(isTranslationFixed()
                ? 0
                : -height * position);

        if (isFadeEnabled()) {
            //page不可见时，表示的是View滚出来再消失的时候
            //显然这两个条件在ViewPager中是不能同时成立的
            //超出屏幕透明度为0，入屏幕为1
            view.setAlpha(position <= -1f || position >= 1f ? 0 : 1f);
        } else {
            view.setAlpha(1);
        }
    }

    //当ViewPager发生滚动时执行
    @Override
    public void transformPage(View page, float position) {
        applyBaseTransform(page, position);
        onTransform(page, position);
        onPostTransform(page, position);
    }

    protected void onPostTransform(View view, float position) {
    }
}
