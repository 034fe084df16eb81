/*
 * Keeps its own list of every TextWatcher added through this EditText, so callers can count them
 * and detach them all at once with clearWatchers. Each add or remove updates both this list and
 * the framework, which keeps the two in step.
 */
package com.example.diyiproject.view.dialog;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

public class ExtendedEditText extends EditText {

    /**
     * Null before the first add and again after clearWatchers; the other methods treat null as an
     * empty list.
     */
    private ArrayList<TextWatcher> watchers = null;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ExtendedEditText(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * 清除所有 {@link TextWatcher}
     */
    public void clearWatchers() {
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                // Removal calls the superclass directly, so the list being iterated is not changed
                // mid-loop.
                super.removeTextChangedListener(watcher);
            }
            watchers.clear();
            watchers = null;
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList<>();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    /**
     * 获取文本观察者数量
     * @return 数量
     */
    public int getTextChangeCounter() {
        if (watchers != null)
            return watchers.size();
        else
            return 0;
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            // Only the first matching entry is removed, so a watcher added twice stays listed
            // once; the framework removal still runs even for a watcher that was never tracked.
            int i = watchers.indexOf(watcher);
            if (i >= 0) {
                watchers.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }


}
