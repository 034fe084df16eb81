/*
 * Draws one line per item index across all data groups on the grid base class, with optional
 * smoothing and area fill, and lets a tap or long press select a group. For series s, point i sits
 * at the center of slot i, with its height given by the s-th item's count times the base height
 * ratio. XML attributes set the IndicatorStyle flags before paints are configured, and
 * onDataChanged precomputes a fill color or gradient for each series. A selected group gets marker
 * dots and guide lines, and its values are reported through LineChartListener. A group whose first
 * item count is negative is treated as empty when trimming the visible range and when hit-testing.
 */
package com.example.diyiproject.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.example.diyiproject.R;
import com.example.diyiproject.menu.MenuGroup;
import com.example.diyiproject.style.IndicatorStyle;
import com.example.diyiproject.viewpager.DensityUtils;
import com.example.diyiproject.view.dialog.base.GridChart;

public class LineChart extends GridChart {

    private Paint linePaint = new Paint();
    private Paint guidePaint = new Paint();
    private Paint dotPaint = new Paint();
    /**
     * clearPaint erases pixels, leaving a transparent 4dp ring that holds each 3dp selection dot.
     */
    private Paint clearPaint = new Paint();
    private Paint areaPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Path path = new Path();
    /**
     * One gradient per series, built in onDataChanged only when both fill area and gradient fill
     * are on.
     */
    private LinearGradient[] gradients;
    /**
     * One flat fill color per series, built only when area fill is on without a gradient.
     */
    private int[] fillColors;
    private RectF bounds = new RectF();
    /**
     * Index of the selected group, or -1 for none; reset on touch down and whenever non-empty data
     * arrives.
     */
    private int selectedIndex = -1;
    /**
     * Receives selection values; it may be null, and each use checks for that.
     */
    public LineChartListener callback;
    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes load in the constructor so the style flags and line width exist before
        // initPaint reads them.
        loadAttributes(attrs);
    }

    private void drawSeries(Canvas canvas, int series) {
        path.reset();
        // Each step adds the segment from point i to i+1, so the loop stops one short of endIndex;
        // start 2 and end 5 give three segments joining points 2 to 5.
        for (int i = startIndex; i < endIndex; i++) {
            float x0 = getItemScaledWidth() * (i + 0.5f);
            float y0 = getChartBottom() - data.get(i).getItems()[series].getCount()
                    * getItemHeightRatio();
            float x1 = getItemScaledWidth() * (i + 1 + 0.5f);
            float y1 = getChartBottom()
                    - data.get(i + 1).getItems()[series].getCount() * getItemHeightRatio();
            if (i == startIndex) {
                path.moveTo(x0, y0);
            }
            // The cubic's two control points share the midpoint x, which gives flat tangents at
            // each point: from (50,200) to (150,100) the controls are (100,200) and (100,100).
            if (getConfig().isSmoothLine()) {
                float avg = (x0 + x1) / 2;
                path.cubicTo(avg, y0, avg, y1, x1, y1);
            } else {
                path.lineTo(x1, y1);
            }
        }
        // The line color is the id of the series item in the first group, whatever groups are
        // visible.
        linePaint.setColor(data.get(0).getItems()[series].getId());
        canvas.drawPath(path, linePaint);

        // The fill reuses the line path, extends it down to the bottom at endIndex, runs back
        // along the bottom to startIndex and up to the start point, then fills it.
        if (getConfig().isFillArea() && data.size() > 1) {
            // Relies on the gradients or fillColors that onDataChanged built under the same flags.
            if (getConfig().isGradientFill()) {
                areaPaint.setShader(gradients[series]);
            } else {
                areaPaint.setColor(fillColors[series]);
            }

            float x = getItemScaledWidth() * (endIndex + 0.5f);
            path.lineTo(x, getChartBottom());
            path.lineTo(getItemScaledWidth() * (startIndex + 0.5f), getChartBottom());
            path.lineTo(
                    getItemScaledWidth() * (startIndex + 0.5f),
                    getChartBottom()
                            - data.get(startIndex).getItems()[0].getCount() * getItemHeightRatio());

            canvas.drawPath(path, areaPaint);
        }
    }

    private void loadAttributes(AttributeSet attributeSet) {
        // Without XML attributes the style keeps its defaults and only the paints are set up.
        if (attributeSet == null) {
            initPaint();
            return;
        }
        TypedArray ta = getResources().obtainAttributes(attributeSet,
                R.styleable.LineChart);
        // Attributes are read by index: 0 smooth line, 1 fill area, 2 gradient fill, each false by
        // default.
        getConfig().setSmoothLine(ta.getBoolean(0, false));
        getConfig().setFillArea(ta.getBoolean(1, false));
        getConfig().setGradientFill(ta.getBoolean(2, false));
        ta.recycle();
        initPaint();
    }

    /**
     * For each item of the selected group, draws a clearing 4dp circle and a 3dp colored dot at
     * the item's height plus a vertical guide from text height to chart bottom, then hands off to
     * drawLegend.
     */
    private void drawSelection(Canvas canvas) {
        MenuGroup selections = data.get(selectedIndex);
        float x = getItemScaledWidth() * (selectedIndex + 0.5f);
        for (MenuGroup.MenuItem item : selections.getItems()) {
            float y = getChartBottom() - item.getCount()
                    * getItemHeightRatio();
            dotPaint.setColor(item.getId());

            // The clearing circle goes first, so the colored dot sits inside a transparent ring
            // that separates it from the line.
            canvas.drawCircle(x, y, DensityUtils.dp2px(getContext(), 4), clearPaint);
            canvas.drawCircle(x, y, DensityUtils.dp2px(getContext(), 3), dotPaint);
            canvas.drawLine(x, getTextHeight(), x, getChartBottom(),
                    guidePaint);
        }
        drawLegend(canvas);
    }

    /**
     * 选中后回调选中项数据
     * @param canvas
     */
    private void drawLegend(Canvas canvas) {

        float padding = DensityUtils.dp2px(getContext(), 5);
        float radius = DensityUtils.dp2px(getContext(), 3);
        float circleSpace = DensityUtils.dp2px(getContext(), 4);
        float itemSpace = DensityUtils.dp2px(getContext(), 10);
        float legendPadding = DensityUtils.dp2px(getContext(), 10);

        MenuGroup selections = data
                .get(selectedIndex);
        float labelMax = 0;
        for (MenuGroup.MenuItem item : selections
                .getItems()) {
            labelMax = Math.max(labelMax,
                    textPaint.measureText(""));
        }

        float top = bounds.top + legendPadding;
        float toBottom = getTextHeight() + top;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        for (MenuGroup.MenuItem item : selections.getItems()) {

            toBottom += getTextHeight() + padding; //+=度量高度+padding
            float cx = bounds.left + legendPadding;


            dotPaint.setColor(item.getId());
            textPaint.setColor(item.getId());
            float labelX = cx + radius * 2 + circleSpace + labelMax + itemSpace;

            // Each item's count is passed as text along with the group's name.
            if (callback!=null){
                callback.onLegendItem(item.getCount()+"",selections.getName());
            }
        }

        // Called once per item, with the item index as seriesIndex and the selected group index as
        // pointIndex.
        for (int i = 0;i<selections.getItems().length;i++){
            if (callback!=null){
                callback.onPointSelected(i,selectedIndex);}
        }
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke width comes from the style, so config must be filled before this runs.
        linePaint.setStrokeWidth(getConfig().getLineWidth());
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        guidePaint.setAntiAlias(true);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));

        dotPaint.setAntiAlias(true);
        clearPaint.setAntiAlias(true);
        // CLEAR mode erases what lies beneath instead of painting over it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        areaPaint.setAntiAlias(true);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
    }

    @Override
    protected void drawBottomLegend(Canvas canvas) {

        float radius = DensityUtils.dp2px(getContext(), 3);
        float circleSpace = DensityUtils.dp2px(getContext(), 4);
        float itemSpace = DensityUtils.dp2px(getContext(), 10);

        // Each item takes a full dot diameter plus the gap; 3 items with radius 6, gap 8, spacing
        // 20 and titles 30, 30 and 40 give 60 + 40 + 100 = 200.
        float legendWidth = radius * 2 + circleSpace;
        legendWidth *= data.get(0).getItems().length;
        legendWidth += (data.get(0).getItems().length - 1) * itemSpace;

        for (MenuGroup.MenuItem item : data.get(0).getItems()) {
            legendWidth += textPaint.measureText(item.getTitle());
        }

        float startX = chartLeft
                + (getWidth() - chartLeft - legendWidth) / 2;

        float currentX = startX;
        float currentYMiddle = getHeight() - getTextHeight() / 2f ;

        textPaint.setTextAlign(Paint.Align.LEFT);
        for (MenuGroup.MenuItem item : data.get(0).getItems()) {
            dotPaint.setColor(item.getId());
            textPaint.setColor(item.getId());

            // The circle is centered one radius right of currentX and half a text height above the
            // bottom.
            canvas.drawCircle(currentX + radius, currentYMiddle, radius, dotPaint);

            currentX += radius * 2 + circleSpace;
            canvas.drawText(item.getTitle(), currentX,
                    getHeight() - getTextOffsetY(), textPaint);
            currentX += textPaint.measureText(item.getTitle()) + itemSpace;
        }
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        // Any touch down clears the selection before the base class handles the gesture.
        selectedIndex = -1;
        invalidate();
        return super.onTouchDown(x, y);
    }


    @Override
    protected void calculateVisibleRange() {
        //确定当前屏幕中第一条数据位置
        startIndex = 0;
        endIndex = data.size() - 1;
        // The start is the first point whose following point's center, i+1.5 slots, lies right of
        // 0 after scrolling; with slot 100 and offset -250, i=1 gives 0 and i=2 gives 100, so the
        // start is 2. The loop skips the last entry because a start needs a next point.
        for (int i = 0; i < data.size() - 1; i++) {
            if (getItemScaledWidth() * (i + 1 + 0.5f) + scrollOffset > 0) {
                startIndex = i;
                break;
            }
        }
        //确定当前屏幕中最后一条数据位置
        for (int i = startIndex + 1; i < data.size(); i++) {
            // The end is the first later point whose center reaches the chart width, so the
            // segment leaving the right edge is still drawn.
            if (getItemScaledWidth() * (i + 0.5f) + scrollOffset >= getChartWidth()) {
                endIndex = i;
                break;
            }
        }

        //如果取到的数据为空
        for (int i = startIndex; i <= endIndex; i++) {
            // endIndex drops below i, which ends the loop, so the first empty group cuts the range
            // just before itself.
            if (data.get(i).getItems()[0].getCount() < 0) {
                endIndex = i - 1;
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        // One path for each item index of the first group; every group in range must have at least
        // that many items.
        for (int i = 0; i < data.get(0).getItems().length; i++) {
            drawSeries(canvas, i);
        }
        for (int i = 0; i < data.size(); i++) {
        }

        // The selection is drawn after the lines, so its dots sit on top of them.
        if (selectedIndex != -1) {
            drawSelection(canvas);
        }

    }

    @Override
    protected boolean onSingleTap(float x, float y) {
        longPressed = false;
        touchX = x;
        touchY = y;
        PointF point = new PointF(x - chartLeft, y); //减去左侧偏移

        Touche:
        {
            // A tap left of the plot or below the bottom labels selects nothing.
            if (point.x < 0
                    || point.y > getChartBottom() + getBottomTextHeight()) {
                break Touche;
            }
            for (int i = 0; i < data.size(); i++) {
                float rate = getItemScaledWidth() * (i + 0.5f);
                float position = scrollOffset + rate;
                // Points whose center lies outside the visible plot width are skipped.
                if (position < 0 || (int) position > (int) (getWidth() - chartLeft)) {
                    continue;
                }
                if (data.get(i).getItems()[0].getCount() < 0) {
                    continue;
                }
                // The hit area is the full slot around the center, from the top down to the
                // labels; slot 100 with center 350 covers x 300..400.
                RectF rect = new RectF();
                rect.left = position - getItemScaledWidth() * 0.5f;
                rect.top = 0;
                rect.right = position + getItemScaledWidth() * 0.5f;
                rect.bottom = getChartBottom() + getBottomTextHeight();
                if (rect.contains(point.x, point.y)) {
                    if (selectedIndex == i) {
                        selectedIndex = -1;   //再次点击，消失
                    } else {
                        selectedIndex = i;
                    }
                    invalidate();
                    return true;
                }
            }
            // A tap inside the plot that hits no point still redraws and leaves the selection
            // unchanged.
            invalidate();
        }
        return false;
    }

    @Override
    protected void onDataChanged() {  //计算填充颜色
        super.onDataChanged();
        // With empty data nothing is precomputed and the selection is left as it is.
        if (data.isEmpty()) {
            return;
        }
        selectedIndex = -1;
        if (getConfig().isFillArea()) {
            if (getConfig().isGradientFill()) {
                gradients = new LinearGradient[data.get(0)
                        .getItems().length];
                for (int i = 0; i < data.get(0).getItems().length; i++) {
                    int color = data.get(0).getItems()[i].getId();
                    // The gradient runs from the full color at text height to 10% of its alpha at
                    // the chart bottom, so alpha 200 ends at 20.
                    int endColor = Color.argb(
                            (int) (Color.alpha(color) * 0.1),
                            Color.red(color), Color.green(color),
                            Color.blue(color));
                    LinearGradient gradient = new LinearGradient(0,
                            getTextHeight(), 0, getChartBottom(), color,
                            endColor, Shader.TileMode.CLAMP);
                    gradients[i] = gradient;
                }
            } else {
                fillColors = new int[data.get(0).getItems().length];
                for (int i = 0; i < data.get(0).getItems().length; i++) {
                    int color = data.get(0).getItems()[i].getId();
                    // The flat fill keeps 20% of the alpha, so 200 becomes 40.
                    int endColor = Color.argb(
                            (int) (Color.alpha(color) * 0.2),
                            Color.red(color), Color.green(color),
                            Color.blue(color));
                    fillColors[i] = endColor;
                }
            }
        }
    }

    //重写 选择后图标显示和取消功能
    @Override
    protected boolean onLongPress(float x,float y){
        longPressed = true;
        // The hit test uses the stored touchX and touchY fields, not the x and y arguments.
        PointF point = new PointF(touchX - chartLeft, touchY); //减去左侧偏移

        Touche:
        {
            if (point.x < 0
                    || point.y > getChartBottom() + getBottomTextHeight()) {
                break Touche;
            }
            for (int i = 0; i < data.size(); i++) {
                float rate = getItemScaledWidth() * (i + 0.5f);
                float position = scrollOffset + rate;
                if (position < 0 || (int) position > (int) (getWidth() - chartLeft)) {
                    continue;
                }
                if (data.get(i).getItems()[0].getCount() < 0) {
                    continue;
                }
                RectF rect = new RectF();
                rect.left = position - getItemScaledWidth() * 0.5f;
                rect.top = 0;
                rect.right = position + getItemScaledWidth() * 0.5f;
                rect.bottom = getChartBottom() + getBottomTextHeight();
                if (rect.contains(point.x, point.y)) {
                    if (selectedIndex == i) {
                        selectedIndex = -1;   //再次点击，消失
                    } else {
                        selectedIndex = i;
                    }
                    invalidate();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onChartUpdated() {
        // Redraws after the base class finishes its update.
        super.onChartUpdated();
        invalidate();
    }

    @Override
    protected IndicatorStyle getConfig() {
        // Created on first use, which can happen inside the constructor through loadAttributes.
        if (config == null) {
            config = new IndicatorStyle();
        }
        return (IndicatorStyle) config;
    }

    /**
     * Callbacks fired from drawLegend while a group is selected.
     */
    public interface LineChartListener {
        void onPointSelected(int seriesIndex,int pointIndex);
        void onLegendItem(String data,String group);

    }
    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setMcallback(LineChartListener callback) {
        this.callback = callback;
    }
}
