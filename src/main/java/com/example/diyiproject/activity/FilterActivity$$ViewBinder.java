/*
 * Connects FilterActivity's view fields to the views in its layout and sends clicks on six of
 * those views to its single onClick handler. bind looks up each view by id, casts it into the
 * matching field and, for the clickable views, attaches a listener that forwards the click. unbind
 * clears the same eight fields, so the activity no longer holds the views.
 */
package com.example.diyiproject.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class FilterActivity$$ViewBinder<T extends com.example.diyiproject.activity.FilterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is not found in source, so
    // every id bound here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tv_title_add, "field 'tvTitleAdd'");
    target.tvTitleAdd = finder.castView(view, R.id.tv_title_add, "field 'tvTitleAdd'");
    view = finder.findRequiredView(source, R.id.re_title, "field 'reTitle' and method 'onClick'");
    target.reTitle = finder.castView(view, R.id.re_title, "field 'reTitle'");
    // DebouncingOnClickListener ignores further clicks until the main thread has run its reset, so
    // a quick double tap reaches onClick only once and does not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_station, "field 'tvStation' and method 'onClick'");
    target.tvStation = finder.castView(view, R.id.tv_station, "field 'tvStation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime' and method 'onClick'");
    target.tvStartTime = finder.castView(view, R.id.tv_start_time, "field 'tvStartTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'tvEndTime' and method 'onClick'");
    target.tvEndTime = finder.castView(view, R.id.tv_end_time, "field 'tvEndTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_issue_type, "field 'tvIssueType' and method 'onClick'");
    target.tvIssueType = finder.castView(view, R.id.tv_issue_type, "field 'tvIssueType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus' and method 'onClick'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Sets to null each field that bind filled; the click listeners stay attached to the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.ivBack = null;
    target.tvTitleAdd = null;
    target.reTitle = null;
    target.tvStation = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvIssueType = null;
    target.tvStatus = null;
  }
}
