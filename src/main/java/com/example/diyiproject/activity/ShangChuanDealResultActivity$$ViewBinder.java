/*
 * Connects ShangChuanDealResultActivity's view fields to the inflated layout and routes three of
 * its views' clicks into its onClick. bind looks up each required view by id, casts it to the
 * field's declared type and stores it on the target. The parts selector, the photo and the commit
 * button also get a listener that forwards to target.onClick. unbind clears the same eleven
 * fields, so the activity no longer holds the views.
 */
package com.example.diyiproject.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class ShangChuanDealResultActivity$$ViewBinder<T extends ShangChuanDealResultActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One view variable is reused for every lookup. The description strings only name the field, and
   * the method where one is bound, in the error raised when a required id is absent from the
   * layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_title_add, "field 'tvTitleAdd'");
    target.tvTitleAdd = finder.castView(view, R.id.tv_title_add, "field 'tvTitleAdd'");
    view = finder.findRequiredView(source, R.id.re_title, "field 'reTitle'");
    target.reTitle = finder.castView(view, R.id.re_title, "field 'reTitle'");
    view = finder.findRequiredView(source, R.id.et_because, "field 'etBecause'");
    target.etBecause = finder.castView(view, R.id.et_because, "field 'etBecause'");
    view = finder.findRequiredView(source, R.id.deal_way, "field 'dealWay'");
    target.dealWay = finder.castView(view, R.id.deal_way, "field 'dealWay'");
    view = finder.findRequiredView(source, R.id.textView4, "field 'textView4'");
    target.textView4 = finder.castView(view, R.id.textView4, "field 'textView4'");
    view = finder.findRequiredView(source, R.id.tv_exchange_parts, "field 'tvExchangeParts' and method 'onClick'");
    target.tvExchangeParts = finder.castView(view, R.id.tv_exchange_parts, "field 'tvExchangeParts'");
    // DebouncingOnClickListener drops clicks that come in quick succession, so a rapid double tap
    // reaches onClick once. All three listeners call the same onClick, which then switches on the
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_change_no, "field 'etChangeNo'");
    target.etChangeNo = finder.castView(view, R.id.et_change_no, "field 'etChangeNo'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'ivPic' and method 'onClick'");
    target.ivPic = finder.castView(view, R.id.iv_pic, "field 'ivPic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onClick'");
    target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvTitle = null;
    target.tvTitleAdd = null;
    target.reTitle = null;
    target.etBecause = null;
    target.dealWay = null;
    target.textView4 = null;
    target.tvExchangeParts = null;
    target.etChangeNo = null;
    target.ivPic = null;
    target.tvCommit = null;
  }
}
