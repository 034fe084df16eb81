/*
 * Lays out a dark, translucent full-screen panel: the image fills all the height above a row of
 * two equal text buttons. setImage fills the image, and toggle shows the panel centred on the
 * parent's window. Either button dismisses the panel first and then tells the listener whether the
 * confirm button was the one tapped.
 */
package com.example.diyiproject.view.dialog.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Full-screen preview of a picked photo with 取消 and 确定: each closes the preview and reports
 * onConfirm(false) or onConfirm(true).
 */
public class PicPopWindow extends PopupWindow {

    public interface OnConfirmListener {
        void onConfirm(boolean isConfirm);
    }

    private ImageView imageView;
    private OnConfirmListener listener;

    public PicPopWindow(Context context) {
        super(context);
        // 12 dp in pixels, truncated: density 2.0 gives 24 px and 1.5 gives 18.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xcc000000);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Height 0 with weight 1 gives the image whatever height the button row leaves.
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        String[] texts = {"取消", "确定"};
        for (int i = 0; i < texts.length; i++) {
            // Index 1 is 确定, so only it reports true; 取消 at index 0 reports false.
            final boolean confirm = i == 1;
            TextView button = new TextView(context);
            button.setText(texts[i]);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is already closed when the listener runs, so the listener sees
                    // isShowing() as false.
                    dismiss();
                    if (listener != null) {
                        listener.onConfirm(confirm);
                    }
                }
            });
            // Width 0 with equal weights splits the button row into two halves.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the back key can close it; outside touches are not enabled, and the panel
        // covers the whole window anyway.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setImage(Bitmap bitmap) {
        // Can be called while the panel is showing, and the view updates in place; null clears the
        // image.
        imageView.setImageBitmap(bitmap);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the preview over the given window's view, or closes it when open.
     */
    public void toggle(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
}
