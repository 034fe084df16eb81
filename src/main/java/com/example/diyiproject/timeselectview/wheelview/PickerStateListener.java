package com.example.diyiproject.timeselectview.wheelview;

/**
 * Told each time an OptionsPickerView closes, so a screen can open the next picker after it.
 */
public interface PickerStateListener {

    /**
     * The picker has closed; picker is the OptionsPickerView itself.
     */
    void onDismiss(Object picker);

    /**
     * Called on each close just before onDismiss: true when the picker closed through 确定, false
     * when it was cancelled.
     */
    void onStateChanged(boolean confirmed);
}
