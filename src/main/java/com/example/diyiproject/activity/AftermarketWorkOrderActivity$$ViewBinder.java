/*
 * Connects the work-order activity's five view fields to views found in the source by resource id,
 * and wires the back button and the title's action text to the activity's onClick. Each
 * description string names the field or method for ButterKnife's error when a required view is
 * missing or has the wrong type. unbind clears the same five fields.
 */
package com.example.diyiproject.activity;

import android.view.View;

import com.example.diyiproject.R;

public class AftermarketWorkOrderActivity$$ViewBinder<T extends com.example.diyiproject.activity.AftermarketWorkOrderActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    // The debouncing listener filters rapid repeat clicks before passing the click to
    // target.onClick, which decides the action by view id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title_add, "field 'tvTitleAdd' and method 'onClick'");
    target.tvTitleAdd = finder.castView(view, R.id.tv_title_add, "field 'tvTitleAdd'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.re_title, "field 'reTitle'");
    target.reTitle = finder.castView(view, R.id.re_title, "field 'reTitle'");
    view = finder.findRequiredView(source, R.id.tl_3, "field 'tl3'");
    target.tl3 = finder.castView(view, R.id.tl_3, "field 'tl3'");
    view = finder.findRequiredView(source, R.id.vp, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp, "field 'vp'");
  }

  /**
   * Every field bound above is set back to null here, but the click listeners set on the views are
   * left in place.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.tvTitleAdd = null;
    target.reTitle = null;
    target.tl3 = null;
    target.vp = null;
  }
}
