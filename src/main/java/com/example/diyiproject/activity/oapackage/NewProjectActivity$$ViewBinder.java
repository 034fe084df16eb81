/*
 * Binds the views of NewProjectActivity's layout into that activity's fields and sends clicks on
 * five of them to its onViewClicked method. Each view is looked up by its resource id in the given
 * source, then cast to the field's type. The quoted descriptions are the text ButterKnife uses
 * when a required view is missing. bind must run before the activity touches these fields, and
 * unbind leaves every one of them null again.
 */
package com.example.diyiproject.activity.oapackage;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;
import com.zhy.view.flowlayout.TagFlowLayout;

public class NewProjectActivity$$ViewBinder<T extends NewProjectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Views that also take clicks are looked up once into the shared local view, so that one lookup
   * serves both the field and the listener. Views without a click handler are found and cast in a
   * single statement.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_performance, "field 'llPerformance' and method 'onViewClicked'");
    target.llPerformance = finder.castView(view, R.id.ll_performance, "field 'llPerformance'");
    // DebouncingOnClickListener wraps each handler. All five clickable views (performance row,
    // time row, back button, send text and picture) share the one onViewClicked method, which
    // tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvExecutePeople = finder.castView(finder.findRequiredView(source, R.id.tv_execute_people, "field 'tvExecutePeople'"), R.id.tv_execute_people, "field 'tvExecutePeople'");
    view = finder.findRequiredView(source, R.id.ll_select_time, "field 'llSelectTime' and method 'onViewClicked'");
    target.llSelectTime = finder.castView(view, R.id.ll_select_time, "field 'llSelectTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTime = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
    target.tv_title = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'"), R.id.tv_title, "field 'tv_title'");
    target.idFlowlayout = finder.castView(finder.findRequiredView(source, R.id.id_flowlayout, "field 'idFlowlayout'"), R.id.id_flowlayout, "field 'idFlowlayout'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onViewClicked'");
    target.tvSend = finder.castView(view, R.id.tv_send, "field 'tvSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.edTitle = finder.castView(finder.findRequiredView(source, R.id.ed_title, "field 'edTitle'"), R.id.ed_title, "field 'edTitle'");
    target.editTextContent = finder.castView(finder.findRequiredView(source, R.id.editText_content, "field 'editTextContent'"), R.id.editText_content, "field 'editTextContent'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'ivPic' and method 'onViewClicked'");
    target.ivPic = finder.castView(view, R.id.iv_pic, "field 'ivPic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ll_caosong = finder.castView(finder.findRequiredView(source, R.id.ll_caosong, "field 'll_caosong'"), R.id.ll_caosong, "field 'll_caosong'");
  }

  @Override
  public void unbind(T target) {
    // Clears all twelve fields set in bind, so the activity holds no view references after
    // unbinding.
    target.llPerformance = null;
    target.tvExecutePeople = null;
    target.llSelectTime = null;
    target.tvTime = null;
    target.tv_title = null;
    target.idFlowlayout = null;
    target.btnBack = null;
    target.tvSend = null;
    target.edTitle = null;
    target.editTextContent = null;
    target.ivPic = null;
    target.ll_caosong = null;
  }
}
