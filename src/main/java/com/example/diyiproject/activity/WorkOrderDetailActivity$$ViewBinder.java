/*
 * Connects the work order detail screen's views to the activity's fields and sends clicks on three
 * of them to its single onViewClicked handler. bind looks up each view by id in the source, casts
 * it to the field's type and stores it on the target. unbind clears the same ten fields, so the
 * activity stops holding references to the views.
 */
package com.example.diyiproject.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class WorkOrderDetailActivity$$ViewBinder<T extends com.example.diyiproject.activity.WorkOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with the quoted description if the layout has no view with that id.
   * Every lookup reuses the local view variable, so each click listener is attached to the view
   * found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_subtitle, "field 'tvSubtitle'");
    target.tvSubtitle = finder.castView(view, R.id.tv_subtitle, "field 'tvSubtitle'");
    view = finder.findRequiredView(source, R.id.iv_menus, "field 'ivMenus' and method 'onViewClicked'");
    target.ivMenus = finder.castView(view, R.id.iv_menus, "field 'ivMenus'");
    // DebouncingOnClickListener drops further clicks until the main thread's next frame, so a
    // quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.trl, "field 'trl'");
    target.trl = finder.castView(view, R.id.trl, "field 'trl'");
    view = finder.findRequiredView(source, R.id.iv_phone_pic, "field 'ivPhonePic' and method 'onViewClicked'");
    target.ivPhonePic = finder.castView(view, R.id.iv_phone_pic, "field 'ivPhonePic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.et_shuru, "field 'etShuru'");
    target.etShuru = finder.castView(view, R.id.et_shuru, "field 'etShuru'");
    // The view with id iv_phone_pic2 is cast to whatever type the target declares for ivPhonePic2.
    view = finder.findRequiredView(source, R.id.iv_phone_pic2, "field 'ivPhonePic2' and method 'onViewClicked'");
    target.ivPhonePic2 = finder.castView(view, R.id.iv_phone_pic2, "field 'ivPhonePic2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_communion, "field 'llCommunion'");
    target.llCommunion = finder.castView(view, R.id.ll_communion, "field 'llCommunion'");
  }

  /**
   * Nulls exactly the fields that bind set; no listener is removed here.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.ivMenus = null;
    target.rv = null;
    target.trl = null;
    target.ivPhonePic = null;
    target.etShuru = null;
    target.ivPhonePic2 = null;
    target.llCommunion = null;
  }
}
