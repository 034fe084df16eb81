/*
 * setPicker stores up to three item lists, hides the unused wheels and fills the first wheel.
 * Every other refill goes through updateWheels, which rebuilds the wheels below a given level from
 * the current choice above them. Each wheel's value listener triggers that refill for the levels
 * beneath it, and setSelectOptions sets values top-down for the same reason. onConfirm marks the
 * close as confirmed, and the dismiss listener reports that flag and clears it, so every close, by
 * 确定, 取消 or otherwise, ends with one pair of PickerStateListener calls.
 */
package com.example.diyiproject.timeselectview.wheelview;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of one to three linked wheels: the second wheel lists the entries of the first wheel's
 * choice, the third those of the first two. 确定 reports the three indexes (0 for an unused wheel).
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    /**
     * Always three wheels; unused ones are hidden, not removed, so indexes 1 and 2 are always
     * valid.
     */
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1Items;
    private List<? extends List<T>> options2Items;
    private List<? extends List<? extends List<T>>> options3Items;
    private boolean linkage;
    /**
     * Set only by onConfirm and cleared on dismiss, so it tells the dismiss listener how this
     * close happened.
     */
    private boolean confirmed;
    private OnOptionsSelectListener optionsSelectListener;
    private PickerStateListener pickerStateListener;

    public OptionsPickerView(Context context) {
        // With extraWidth 0 all three wheels get weight 1.
        this(context, 0);
    }

    /**
     * extraWidth is added to the second wheel's share of the row; the week pickers pass 1 so
     * their long date-range labels get two thirds of it.
     */
    public OptionsPickerView(Context context, int extraWidth) {
        super(context);
        for (int i = 0; i < wheels.length; i++) {
            // Weights are 1, 1 + extraWidth and 1. With extraWidth 1 and the third wheel hidden,
            // GONE views take no share, so weights 1 and 2 give the second wheel two thirds of the
            // row; with all three shown it gets half.
            wheels[i] = addWheel(i == 1 ? 1 + extraWidth : 1);
            // Copied to a final local so the anonymous listener can use it.
            final int level = i;
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // A change on wheel 0 refills wheels 1 and 2, and a change on wheel 1 refills
                    // only wheel 2. A change on wheel 2 asks for level 3, which refills nothing.
                    updateWheels(level + 1);
                }
            });
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean wasConfirmed = confirmed;
                // Cleared before the listener runs, so a picker shown again from onDismiss starts
                // unconfirmed.
                confirmed = false;
                // Both calls need a listener, and onStateChanged always comes before onDismiss.
                if (pickerStateListener != null) {
                    pickerStateListener.onStateChanged(wasConfirmed);
                    pickerStateListener.onDismiss(OptionsPickerView.this);
                }
            }
        });
    }

    public void setPicker(ArrayList<T> options1Items) {
        // One wheel only: the other two are hidden and linkage is off.
        setPicker(options1Items, null, null, false);
    }

    /**
     * options2Items / options3Items may be null for fewer wheels. With linkage the lower wheels
     * follow the upper choice, without it they always list the entries under index 0.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<? extends List<T>> options2Items,
                          ArrayList<? extends List<? extends List<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
        // GONE also takes a wheel out of the row's width, so the remaining wheels share it.
        wheels[1].setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        wheels[0].setItems(labels(options1Items));
        // Level 1 refills both lower wheels from the first wheel's current value.
        updateWheels(1);
    }

    /**
     * Refills the wheels below the given level from the current choice above them.
     */
    private void updateWheels(int level) {
        // Without linkage, the lower wheels always read row 0 of the upper lists.
        int index1 = linkage ? wheels[0].getValue() : 0;
        if (level <= 1 && options2Items != null) {
            // An out-of-range index gives an empty wheel instead of an exception: with 3 entries
            // in options2Items and index1 at 5, wheel 1 is emptied.
            wheels[1].setItems(index1 < options2Items.size() ? labels(options2Items.get(index1)) : labels(null));
        }
        if (level <= 2 && options3Items != null) {
            int index2 = linkage ? wheels[1].getValue() : 0;
            List<T> items = null;
            // Both indexes are checked against the nested lists; any miss leaves items null, which
            // labels turns into an empty list.
            if (index1 < options3Items.size() && index2 < options3Items.get(index1).size()) {
                items = options3Items.get(index1).get(index2);
            }
            wheels[2].setItems(labels(items));
        }
    }

    private List<String> labels(List<T> items) {
        List<String> labels = new ArrayList<String>();
        if (items != null) {
            for (T item : items) {
                // String.valueOf shows each item through its toString, or the text "null" for a
                // null entry.
                labels.add(String.valueOf(item));
            }
        }
        return labels;
    }

    /**
     * Same as choosing option1 with 0 on the two lower wheels.
     */
    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // The order matters: each lower wheel is refilled from the new upper value before its own
        // value is set, or the value would land on the old list.
        wheels[0].setValue(option1);
        updateWheels(1);
        wheels[1].setValue(option2);
        updateWheels(2);
        wheels[2].setValue(option3);
    }

    public void setCyclic(boolean cyclic) {
        // Applies the same setting to all three wheels.
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheels[0].setCyclic(cyclic1);
        wheels[1].setCyclic(cyclic2);
        wheels[2].setCyclic(cyclic3);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Shows the title in the custom bar rather than in the dialog's own title, which
        // FEATURE_NO_TITLE removed.
        titleView.setText(title);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public void setPickerStateListener(PickerStateListener pickerStateListener) {
        this.pickerStateListener = pickerStateListener;
    }

    @Override
    protected void onConfirm() {
        // Set here because BasePickerView dismisses right after this returns, and the dismiss
        // listener reads the flag.
        confirmed = true;
        if (optionsSelectListener != null) {
            // Hidden wheels report 0, not whatever value they last held.
            optionsSelectListener.onOptionsSelect(wheels[0].getValue(),
                    options2Items == null ? 0 : wheels[1].getValue(),
                    options3Items == null ? 0 : wheels[2].getValue());
        }
    }
}
