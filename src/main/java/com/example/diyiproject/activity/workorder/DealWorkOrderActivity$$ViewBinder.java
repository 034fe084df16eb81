/*
 * Binds eleven views of the work-order handling screen into the target activity's fields and wires
 * its click handling. bind looks up each view by id in source through the finder, casts it to the
 * type of the matching field and stores it. The tv_time, tv_commit and tv_solution views also get
 * a debouncing click listener that forwards to target.onClick, so all three taps reach the
 * activity's one switch. unbind reverses only the field half by nulling every reference; it does
 * not remove the listeners.
 */
package com.example.diyiproject.activity.workorder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class DealWorkOrderActivity$$ViewBinder<T extends DealWorkOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error built from the description string when the id is absent
    // from source, so a layout missing any of these ids stops binding at that view instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tv_title_add, "field 'tvTitleAdd'");
    target.tvTitleAdd = finder.castView(view, R.id.tv_title_add, "field 'tvTitleAdd'");
    view = finder.findRequiredView(source, R.id.re_title, "field 'reTitle'");
    target.reTitle = finder.castView(view, R.id.re_title, "field 'reTitle'");
    view = finder.findRequiredView(source, R.id.et_chuliren, "field 'etChuliren'");
    target.etChuliren = finder.castView(view, R.id.et_chuliren, "field 'etChuliren'");
    view = finder.findRequiredView(source, R.id.textView5, "field 'textView5'");
    target.textView5 = finder.castView(view, R.id.textView5, "field 'textView5'");
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime' and method 'onClick'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on one of these views
    // calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.et_liuyan, "field 'etLiuyan'");
    target.etLiuyan = finder.castView(view, R.id.et_liuyan, "field 'etLiuyan'");
    // Same pattern as tv_time: the field is assigned first, then the listener sends the tap to the
    // shared onClick, which tells views apart by id.
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onClick'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_solution, "field 'tvSolution' and method 'onClick'");
    target.tvSolution = finder.castView(view, R.id.tv_solution, "field 'tvSolution'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    // Clearing the references lets the views be released with the activity; any later access to
    // these fields will find null.
    target.ivBack = null;
    target.tvTitleAdd = null;
    target.reTitle = null;
    target.etChuliren = null;
    target.textView5 = null;
    target.textView = null;
    target.tvTime = null;
    target.etLiuyan = null;
    target.tvCommit = null;
    target.tvTitle = null;
    target.tvSolution = null;
  }
}
