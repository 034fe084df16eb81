/*
 * Draws a scrollable grouped bar chart on the grid base class. Each data entry is a group, and
 * each item in the group becomes one bar whose color is the item's id and whose height is its
 * count times the base height ratio. calculateVisibleRange stores the startIndex..endIndex window
 * of groups on screen, and drawChart draws only that window. drawBottomLegend centers one square
 * swatch and title per item of the first group below the chart. The single paint field serves both
 * bars and swatches and is recolored for every item.
 */
package com.example.diyiproject.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.example.diyiproject.menu.MenuGroup;
import com.example.diyiproject.style.DefaultStyle;
import com.example.diyiproject.viewpager.DensityUtils;
import com.example.diyiproject.view.dialog.base.GridChart;

public class BarChart extends GridChart {

    /**
     * Shared by bars and legend swatches; its color is set before every draw, so no color carries
     * over between items.
     */
    private Paint paint = new Paint();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        initPaint();
    }

    @Override
    protected void initPaint() {
        // Base setup runs first; this class only adds anti-aliasing for its own bar paint.
        super.initPaint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void drawBottomLegend(Canvas canvas) {

        // The swatch side is half the text height, so a 30px text height gives 15px squares.
        float radius = getTextHeight() / 2f;
        float circleSpace = DensityUtils.dp2px(getContext(), 4);
        float itemSpace = DensityUtils.dp2px(getContext(), 10);

        // Total width is n*(swatch+gap) + (n-1)*itemSpace + sum of title widths; with 2 items, a
        // 15px swatch, 8px gap, 20px spacing and titles of 40 and 60 it is 46 + 20 + 100 = 166.
        // Data must hold at least one group.
        float legendWidth = radius + circleSpace;
        legendWidth *= data.get(0).getItems().length;
        legendWidth += (data.get(0).getItems().length - 1)
                * itemSpace;

        for (MenuGroup.MenuItem item : data.get(0)
                .getItems()) {
            legendWidth += textPaint.measureText(item.getTitle());
        }

        // Centers the legend in the area right of chartLeft; a legend wider than that area starts
        // left of chartLeft.
        float startX = chartLeft
                + (getWidth() - chartLeft - legendWidth) / 2;

        float currentX = startX;

        textPaint.setTextAlign(Paint.Align.LEFT);
        for (MenuGroup.MenuItem item : data.get(0)
                .getItems()) {


            paint.setColor(item.getId());
            textPaint.setColor(item.getId());

            // The square is radius tall, spanning height-(textHeight+r)/2 to
            // height-(textHeight-r)/2, so it is centered half a text height above the bottom,
            // level with the title row.
            canvas.drawRect(currentX, getHeight() - (getTextHeight() + radius) / 2, currentX+radius*1, getHeight() - (getTextHeight() - radius) / 2  , paint);

            currentX += radius + circleSpace;
            canvas.drawText(item.getTitle(), currentX,
                    getHeight() - getTextOffsetY(), textPaint);
            currentX += textPaint.measureText(item.getTitle()) + itemSpace;
        }
    }

    @Override
    protected void calculateVisibleRange() {
        //确定当前屏幕中第一条数据位置
        startIndex = 0;
        endIndex = data.size() - 1;
        // Picks the first group whose right edge plus scrollOffset is past 0; with slot 100 and
        // offset -250, i=1 gives -50 and i=2 gives 50, so startIndex is 2.
        for (int i = 0; i < data.size(); i++) {
            if (getItemScaledWidth() * (i + 1) + scrollOffset > 0) {
                startIndex = i;
                break;
            }
        }
        //确定当前屏幕中最后一条数据位置
        for (int i = startIndex; i < data.size(); i++) {
            // Stops at the first group whose right edge reaches the chart width; if none does,
            // endIndex stays at the last entry.
            if (getItemScaledWidth() * (i + 1) + scrollOffset >= getChartWidth()) {
                endIndex = i;
                break;
            }
        }
    }


    @Override
    protected void drawChart(Canvas canvas) {
        for (int i = startIndex; i <= endIndex; i++) {
            MenuGroup.MenuItem[] items = data
                    .get(i).getItems();
            // A slot is split into 4n+1 units, each bar taking 3 units after a 1-unit gap; a 90px
            // slot with 2 items gives 10px units and bars at 10..40 and 50..80 inside the slot.
            float width = getItemScaledWidth()
                    / (items.length * 4 + 1);
            for (int j = 0; j < items.length; j++) {
                paint.setColor(items[j].getId());
                float left = getItemScaledWidth()
                        * i
                        + width * 4 * j
                        + width;
                // The bar rises from the chart bottom by count times the height ratio.
                canvas.drawRect(
                        left,
                        getChartBottom()
                                - items[j].getCount()
                                * getItemHeightRatio(),
                        left + width * 3,
                        getChartBottom(), paint);

            }
        }
    }

    @Override
    protected DefaultStyle getConfig() {
        // Creates the style lazily on first use; an already set config is cast to DefaultStyle.
        if (config == null) {
            config = new DefaultStyle();
        }
        return (DefaultStyle) config;
    }


}
