/*
 * ListView that swaps the parent's height limit for a huge AT_MOST limit, so the list measures to
 * all its rows when placed inside a ScrollView.
 */
package com.example.diyiproject.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*
 * 自定义ListView，用以实现在ScrollView中显示自适应大小的ListView
 */
public class CustomListView extends ListView {
	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size clear of the two mode bits; 2147483647 >> 2 gives
		// 536870911.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
