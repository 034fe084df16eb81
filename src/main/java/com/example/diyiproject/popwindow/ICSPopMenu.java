/*
 * A PopupWindow whose content is a white ListView 140dp wide. setItems fills the list through an
 * ArrayAdapter, and show drops the window below an anchor view. The internal row listener closes
 * the window before it forwards the tap to the caller's listener.
 */
package com.example.diyiproject.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down menu of strings under a view. A tap closes it and reports the row's position.
 */
public class ICSPopMenu extends PopupWindow {

    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ICSPopMenu(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before forwarding, so the listener sees the menu already closed and
                // may open another.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(listView);
        // 140 density-independent pixels: on a density 2.0 screen this is 280 pixels, cast down to
        // int.
        setWidth((int) (context.getResources().getDisplayMetrics().density * 140));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with a non-null background, let a tap outside
        // the window or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItems(String[] items) {
        listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
