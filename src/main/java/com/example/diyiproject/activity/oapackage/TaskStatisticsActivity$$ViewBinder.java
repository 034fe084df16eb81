/*
 * Connects the task statistics screen's views to the activity's fields and routes their clicks.
 * bind looks up each view by resource id in the given source, casts it to the field's type and
 * stores it on the target. Ten of the fifteen views also get a click listener that forwards to the
 * target's single onViewClicked handler, which tells them apart by id. unbind clears the same
 * fifteen fields, so bind must run first and unbind undoes it.
 */
package com.example.diyiproject.activity.oapackage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class TaskStatisticsActivity$$ViewBinder<T extends TaskStatisticsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings only appear in the error ButterKnife raises when a required view is
   * missing. A layout that lacks any of these ids therefore fails here, at bind time, instead of
   * later through a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view variable is reused for each clickable view. It is looked up once, assigned to the
    // field and then given the listener, so the field and the listener always refer to the same
    // view object.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    // DebouncingOnClickListener drops clicks that arrive before it resets after the previous one.
    // A fast double tap therefore does not run onViewClicked twice, for example opening two list
    // screens at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_select_time, "field 'llSelectTime' and method 'onViewClicked'");
    target.llSelectTime = finder.castView(view, R.id.ll_select_time, "field 'llSelectTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.shaixuan_start, "field 'shaixuanStart' and method 'onViewClicked'");
    target.shaixuanStart = finder.castView(view, R.id.shaixuan_start, "field 'shaixuanStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.shaixuan_end, "field 'shaixuanEnd' and method 'onViewClicked'");
    target.shaixuanEnd = finder.castView(view, R.id.shaixuan_end, "field 'shaixuanEnd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Display-only views get a field but no listener, because they are not in the activity's click
    // list. These are this container, the three count labels and the range label.
    target.llTimeShow = finder.castView((View) finder.findRequiredView(source, R.id.ll_time_show, "field 'llTimeShow'"), R.id.ll_time_show, "field 'llTimeShow'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_to_me_list, "field 'tvToMeList' and method 'onViewClicked'");
    target.tvToMeList = finder.castView(view, R.id.tv_to_me_list, "field 'tvToMeList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_from_me_list, "field 'tvFromMeList' and method 'onViewClicked'");
    target.tvFromMeList = finder.castView(view, R.id.tv_from_me_list, "field 'tvFromMeList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvNumProgress = finder.castView((View) finder.findRequiredView(source, R.id.tv_num_progress, "field 'tvNumProgress'"), R.id.tv_num_progress, "field 'tvNumProgress'");
    view = finder.findRequiredView(source, R.id.rl_progress, "field 'rlProgress' and method 'onViewClicked'");
    target.rlProgress = finder.castView(view, R.id.rl_progress, "field 'rlProgress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvNumFinish = finder.castView((View) finder.findRequiredView(source, R.id.tv_num_finish, "field 'tvNumFinish'"), R.id.tv_num_finish, "field 'tvNumFinish'");
    view = finder.findRequiredView(source, R.id.rl_finish, "field 'rlFinish' and method 'onViewClicked'");
    target.rlFinish = finder.castView(view, R.id.rl_finish, "field 'rlFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvNumClose = finder.castView((View) finder.findRequiredView(source, R.id.tv_num_close, "field 'tvNumClose'"), R.id.tv_num_close, "field 'tvNumClose'");
    view = finder.findRequiredView(source, R.id.rl_close, "field 'rlClose' and method 'onViewClicked'");
    target.rlClose = finder.castView(view, R.id.rl_close, "field 'rlClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This view is bound last and is written by the confirm handler. Its field name is used as it
    // stands in both bind and unbind.
    target.tv_time_duan = finder.castView((View) finder.findRequiredView(source, R.id.tv_time_duan, "field 'tv_time_duan'"), R.id.tv_time_duan, "field 'tv_time_duan'");
  }

  /**
   * Mirror of bind: every field assigned there is set to null here. A field added to bind must
   * also be cleared here. The click listeners themselves are not removed from the views.
   */
  @Override public void unbind(T target) {
    target.btnBack = null;
    target.llSelectTime = null;
    target.shaixuanStart = null;
    target.shaixuanEnd = null;
    target.llTimeShow = null;
    target.btnConfirm = null;
    target.tvToMeList = null;
    target.tvFromMeList = null;
    target.tvNumProgress = null;
    target.rlProgress = null;
    target.tvNumFinish = null;
    target.rlFinish = null;
    target.tvNumClose = null;
    target.rlClose = null;
    target.tv_time_duan = null;
  }
}
