/*
 * Wraps a ListView in a PopupWindow, with rows from PopMenuAdapter over the caller's ArrayList.
 * Each time toggle opens the window, it refreshes the adapter and measures every row, so the width
 * follows the current strings. Row taps go to the listener set with setListener. This class does
 * not dismiss the window on a tap; that is left to the listener or to a touch outside.
 */
package com.example.diyiproject.view.dialog.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.diyiproject.adapter.PopMenuAdapter;

import java.util.ArrayList;

/**
 * Overflow menu dropped under a title-bar button. Its rows are PopMenuAdapter's rows for the
 * strings the list holds when it opens; a tap reports the row's position. style 0 sits on dark
 * grey, style 1 is PopMenuAdapter's light mode.
 */
public class ListPopWindow extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private PopMenuAdapter adapter;
    private ListView listView;
    private OnItemSelectedListener listener;

    public ListPopWindow(Context context, ArrayList<String> items, int style) {
        super(context);
        adapter = new PopMenuAdapter(context, items, style);
        listView = new ListView(context);
        // Style 0 gets a mostly opaque dark grey background; any other style value gets white.
        listView.setBackgroundColor(style == 0 ? 0xee333333 : Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before setListener is called are dropped.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets the back key
        // or a touch outside close the window.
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
        // The items list is shared with the caller, so the adapter is refreshed first to pick up
        // strings added or changed since the menu last opened.
        adapter.notifyDataSetChanged();
        // a ListView takes all the width it is given: the menu is as wide as its widest row
        int width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView and measured without limits to get
            // its natural width; rows of 180 and 240 px give a 240 px window, and no rows give a
            // width of 0.
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, row.getMeasuredWidth());
        }
        setWidth(width);
        showAsDropDown(anchor);
    }
}
