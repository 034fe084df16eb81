/*
 * Stacks the following pages beneath the current one. Pages at position 0 or below are fully
 * opaque, clickable and get no vertical shift. Up to three later pages are shrunk about their
 * centre, moved and made unclickable, so they peek out beneath. Pages past position 3 keep only
 * the base reset.
 */
package com.example.diyiproject.viewpager.transformer;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.example.diyiproject.viewpager.DensityUtils;

public class VerticalStackTransformer extends VerticalBaseTransformer {
    private Context context;
    private int scaleOffset = 20;
    private int translationOffset = 10;
    public VerticalStackTransformer(Context context) {
        this.context = context;
    }

    @Override
    protected void onTransform(View view, float position) {
        // This branch overrides the base -height * position shift with 0, so earlier pages are not
        // moved vertically by this transformer.
        if (position <= 0f) {
            view.setAlpha(1f);
            Log.e("onTransform","position <= 0.0f ==>"+position);
            float translationY = 0f;

            view.setTranslationY(translationY);
            view.setClickable(true);
        } else if (position <= 3f) {
            Log.e("onTransform","position <= 3.0f ==>"+position);
            // Scale drops by the dp2px value of scaleOffset * position. Example: if that value is
            // 60 and the width is 1080, scale = (1080 - 60) / 1080 ≈ 0.944.
            float scale = (float)(view.getWidth() - DensityUtils.dp2px(context,scaleOffset * position))/ view.getWidth();
            view.setAlpha(1);
            view.setClickable(false);
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(view.getHeight() / 2.0f);
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Sum of the base lift per position, half the height lost to scaling and the dp2px
            // value of translationOffset per position.
            float translationY = -view.getHeight() * position ;
            translationY += (1-scale)*(view.getHeight()*0.5f);
            translationY += DensityUtils.dp2px(context,translationOffset) * position;

            view.setTranslationY(translationY);
        }
    }
}
