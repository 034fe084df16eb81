/*
 * Connects the twelve layout views of ZhuanJiaoActivity to its same-named fields. Taps on the send
 * text, the performer row and the time row all go to its single onViewClicked(View) handler, which
 * tells them apart by view id. unbind nulls every field again.
 */
package com.example.diyiproject.activity.oapackage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class ZhuanJiaoActivity$$ViewBinder<T extends ZhuanJiaoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is absent, so the bound layout
    // must hold all twelve ids.
    view = finder.findRequiredView(source, R.id.oa_fq_name, "field 'oaFqName'");
    target.oaFqName = finder.castView(view, R.id.oa_fq_name, "field 'oaFqName'");
    view = finder.findRequiredView(source, R.id.oa_time, "field 'oaTime'");
    target.oaTime = finder.castView(view, R.id.oa_time, "field 'oaTime'");
    view = finder.findRequiredView(source, R.id.oa_title, "field 'oaTitle'");
    target.oaTitle = finder.castView(view, R.id.oa_title, "field 'oaTitle'");
    view = finder.findRequiredView(source, R.id.oa_info, "field 'oaInfo'");
    target.oaInfo = finder.castView(view, R.id.oa_info, "field 'oaInfo'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onViewClicked'");
    target.tvSend = finder.castView(view, R.id.tv_send, "field 'tvSend'");
    // Each clickable view gets its own debouncing listener, which ignores taps in quick
    // succession. The tapped view is passed on so the handler can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.re_title, "field 'reTitle'");
    target.reTitle = finder.castView(view, R.id.re_title, "field 'reTitle'");
    view = finder.findRequiredView(source, R.id.tv_execute_people, "field 'tvExecutePeople'");
    target.tvExecutePeople = finder.castView(view, R.id.tv_execute_people, "field 'tvExecutePeople'");
    // The click goes on the whole row, so a tap anywhere in it reaches the handler's
    // ll_performance case.
    view = finder.findRequiredView(source, R.id.ll_performance, "field 'llPerformance' and method 'onViewClicked'");
    target.llPerformance = finder.castView(view, R.id.ll_performance, "field 'llPerformance'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.ll_select_time, "field 'llSelectTime' and method 'onViewClicked'");
    target.llSelectTime = finder.castView(view, R.id.ll_select_time, "field 'llSelectTime'");
    // The time row reuses the same handler; its case opens the date picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing all twelve references lets the views be collected after unbinding.
    target.oaFqName = null;
    target.oaTime = null;
    target.oaTitle = null;
    target.oaInfo = null;
    target.btnBack = null;
    target.tvTitle = null;
    target.tvSend = null;
    target.reTitle = null;
    target.tvExecutePeople = null;
    target.llPerformance = null;
    target.tvTime = null;
    target.llSelectTime = null;
  }
}
