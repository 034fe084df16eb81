/*
 * Stands in for the flowlayout library's TagAdapter (that library is served by no registry here). Own
 * code, written from the app's calls: the tags' data and a view for each; notifyDataChanged() makes the
 * TagFlowLayout build its tags again.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Holds the tag data and makes each tag's view; notifyDataChanged rebuilds the attached layout.
 */
public abstract class TagAdapter<T> {
    private final List<T> data;
    private TagFlowLayout flowLayout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (flowLayout != null) {
            flowLayout.buildTags();
        }
    }

    void attach(TagFlowLayout flowLayout) {
        this.flowLayout = flowLayout;
    }
}
