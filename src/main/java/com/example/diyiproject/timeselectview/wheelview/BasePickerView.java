/*
 * Builds a Dialog entirely in code: a vertical root holds a button bar and an initially empty
 * horizontal wheelLayout, and the window is pinned to the bottom at full width. Subclasses add
 * wheels through addWheel and implement onConfirm. The 确定 listener calls onConfirm before dismiss,
 * so a subclass reads its wheels while they still show the choice, and any dismiss listener runs
 * after the choice has been reported.
 */
package com.example.diyiproject.timeselectview.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet shared by the pickers: a bar with 取消, a title and 确定 above a row of wheels.
 * 确定 hands the choice on through onConfirm and closes; 取消 only closes.
 */
public abstract class BasePickerView extends Dialog {

    protected TextView titleView;
    protected LinearLayout wheelLayout;

    public BasePickerView(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 12dp of padding around each button; at density 2.0 that is 24 pixels.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 12);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xfff5f5f5);
        TextView cancelView = createButton(context, "取消", padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        TextView confirmView = createButton(context, "确定", padding);
        bar.addView(cancelView);
        // Width 0 with weight 1 gives the title whatever space the two buttons leave, keeping 取消
        // at the left and 确定 at the right.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(confirmView);

        wheelLayout = new LinearLayout(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        // A plain color background replaces the themed dialog frame behind the sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView; the MATCH_PARENT width makes the sheet span the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm runs first, while the wheels still hold the user's choice.
                onConfirm();
                dismiss();
            }
        });
    }

    private TextView createButton(Context context, String text, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xff1e88e5);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * Adds a wheel to the row; weight sets its share of the width.
     */
    protected WheelView addWheel(float weight) {
        WheelView wheel = new WheelView(getContext());
        // Width 0 with a weight: weights 1, 2 and 1 give the wheels a quarter, a half and a
        // quarter of the row.
        wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /**
     * 确定 was tapped: report the wheels' choice.
     */
    protected abstract void onConfirm();
}
