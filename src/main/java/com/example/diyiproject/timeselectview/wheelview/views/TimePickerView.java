/*
 * Keeps the chosen date in one Calendar and mirrors it onto the wheels: the year index is year
 * minus START_YEAR, the month index is Calendar.MONTH and the day index is day minus one. Any
 * wheel move runs readWheels, which rebuilds the Calendar from all three wheels and limits it to
 * endMillis. It then calls showCalendar to rewrite the wheels, the day list and the title. setTime
 * and the constructor go straight to showCalendar, and onConfirm passes the Calendar's current
 * time to the listener.
 */
package com.example.diyiproject.timeselectview.wheelview.views;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.example.diyiproject.timeselectview.wheelview.BasePickerView;
import com.example.diyiproject.timeselectview.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date picker with year, month and (for YEAR_MONTH_DAY) day wheels. 确定 hands the chosen Date to
 * the OnTimeSelectListener; the time of day is the one of the date last set.
 */
public class TimePickerView extends BasePickerView {

    public enum TimeType {
        YEAR_MONTH_DAY, YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final TimeType type;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final Calendar calendar = Calendar.getInstance();
    private long endMillis = Long.MAX_VALUE;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, TimeType type) {
        super(context);
        this.type = type;
        titleView.setVisibility(View.INVISIBLE);
        yearWheel = addWheel(1);
        monthWheel = addWheel(1);
        dayWheel = addWheel(1);
        // 201 labels, one per year, so the index is year minus START_YEAR.
        List<String> years = new ArrayList<String>();
        for (int year = START_YEAR; year <= END_YEAR; year++) {
            years.add(year + "年");
        }
        yearWheel.setItems(years);
        // Indexes 0 to 11 match Calendar.MONTH directly.
        List<String> months = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            months.add(String.format("%02d月", month));
        }
        monthWheel.setItems(months);
        // In YEAR_MONTH the hidden day wheel still feeds readWheels, so a picked date keeps the
        // day last shown.
        dayWheel.setVisibility(type == TimeType.YEAR_MONTH_DAY ? View.VISIBLE : View.GONE);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
            }
        };
        yearWheel.setOnValueChangedListener(changeListener);
        monthWheel.setOnValueChangedListener(changeListener);
        dayWheel.setOnValueChangedListener(changeListener);
        showCalendar();
    }

    /**
     * Takes the wheels' year, month and day, keeps them up to the end limit, and shows
     * the result (the day list follows the month's length).
     */
    private void readWheels() {
        // Day 1 first, so getActualMaximum below measures the wheels' month and not the month an
        // old day such as the 31st would roll into.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, START_YEAR + yearWheel.getValue());
        calendar.set(Calendar.MONTH, monthWheel.getValue());
        // Example: day wheel on 31 (index 30) with the month wheel moved to a 28-day February
        // gives min(31, 28), so day 28.
        calendar.set(Calendar.DAY_OF_MONTH,
                Math.min(dayWheel.getValue() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Only a later date is clamped, and it takes endMillis with that moment's time of day;
        // setEndMillis redraws nothing, so a new limit applies from the next wheel move.
        if (calendar.getTimeInMillis() > endMillis) {
            calendar.setTimeInMillis(endMillis);
        }
        showCalendar();
    }

    private void showCalendar() {
        yearWheel.setValue(calendar.get(Calendar.YEAR) - START_YEAR);
        monthWheel.setValue(calendar.get(Calendar.MONTH));
        List<String> days = new ArrayList<String>();
        // Rebuilt each time because the month's length, 28 to 31 days, changes with month and
        // year.
        for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            days.add(String.format("%02d日", day));
        }
        dayWheel.setItems(days);
        dayWheel.setValue(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // The title text is refreshed even while titleView is hidden.
        titleView.setText(new SimpleDateFormat(type == TimeType.YEAR_MONTH ? "yyyy年MM月" : "yyyy年MM月dd日")
                .format(calendar.getTime()));
    }

    /**
     * The date the wheels start on; the wheels hold no time of day, so a picked date is its day's start.
     */
    public void setTime(Date date) {
        // No check against endMillis here; a later date stays shown until a wheel moves.
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        showCalendar();
    }

    /**
     * Dates after this moment cannot be picked.
     */
    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    /**
     * WheelView re-applies this on every setItems, so the rebuilt day list keeps it.
     */
    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
    }

    /**
     * Shows the chosen date in the bar between 取消 and 确定.
     */
    public void setShowTitle(boolean showTitle) {
        titleView.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onConfirm() {
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
    }
}
