/*
 * Wraps CircleImageView with only the two-argument constructor, so it can be inflated from a
 * layout but has no constructor for building it in code.
 */
package com.example.diyiproject.view.dialog.imageview;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Image cropped to a circle (the company icons); CircleImageView does the drawing.
 */
public class CircularImage extends CircleImageView {

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
