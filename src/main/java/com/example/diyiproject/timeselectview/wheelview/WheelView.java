/*
 * A NumberPicker whose value is a label index from 0; setItems swaps the labels while keeping the
 * selection in range, and the cyclic flag is stored so every relabel restores the wrap setting.
 */
package com.example.diyiproject.timeselectview.wheelview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

/**
 * One wheel of a picker: a vertically scrolling column of labels, value = index of the label.
 */
public class WheelView extends NumberPicker {

    /**
     * Remembered so setItems can re-apply it after each range change.
     */
    private boolean cyclic = true;

    public WheelView(Context context) {
        super(context);
        // The labels are picked by scrolling only, never typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Replaces the labels. The selected index is kept when it still exists, else the last one is
     * selected.
     */
    public void setItems(List<String> items) {
        int selected = getValue();
        // The old labels must go first: NumberPicker refuses a range longer than its labels.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, items.size() - 1));
        // An empty list still gets one blank label, matching the 0 to 0 range set above.
        setDisplayedValues(items.isEmpty() ? new String[]{""} : items.toArray(new String[items.size()]));
        // Example: with index 30 selected and 28 new labels, the max becomes 27 and 27 is
        // selected.
        setValue(Math.min(selected, getMaxValue()));
        setWrapSelectorWheel(cyclic);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }
}
