package com.example.diyiproject.view.dialog.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Overflow menu dropped under a title-bar button. Its rows are the strings the list holds when it
 * opens; a tap reports the row's position. style 0 is white text on dark grey, any other style
 * dark text on white.
 */
public class ListPopWindow extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private ArrayList<String> items;
    private int style;
    private LinearLayout itemLayout;
    private OnItemSelectedListener listener;

    public ListPopWindow(Context context, ArrayList<String> items, int style) {
        super(context);
        this.items = items;
        this.style = style;
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setBackgroundColor(style == 0 ? 0xee333333 : Color.WHITE);
        setContentView(itemLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the menu under the anchor, or closes it when open.
     */
    public void toggle(View anchor) {
        if (isShowing()) {
            dismiss();
            return;
        }
        itemLayout.removeAllViews();
        int padding = (int) (anchor.getResources().getDisplayMetrics().density * 12);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView itemView = new TextView(anchor.getContext());
            itemView.setText(items.get(i));
            itemView.setTextColor(style == 0 ? Color.WHITE : Color.DKGRAY);
            itemView.setPadding(padding * 2, padding, padding * 2, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            itemLayout.addView(itemView);
        }
        showAsDropDown(anchor);
    }
}
