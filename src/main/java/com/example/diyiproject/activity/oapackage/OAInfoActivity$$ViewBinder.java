/*
 * Wires the views of OAInfoActivity's layout to its fields and routes taps to its click handler.
 * bind looks up each required view by id in the source, casts it to the field's type and stores it
 * on the target. The back button, the menu icon and the two comment-bar controls also get a click
 * listener that passes the tapped view to onViewClicked. unbind sets the same fields back to null.
 */
package com.example.diyiproject.activity.oapackage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class OAInfoActivity$$ViewBinder<T extends OAInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Holds the current view only for the controls that need a listener after the cast, so the
    // lookup is not repeated.
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field and method in that failure.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    // The debouncing listener drops a burst of repeat taps and forwards one. Every listener here
    // calls the same onViewClicked, which tells the controls apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are found and cast in a single expression, so the shared local
    // is left untouched.
    target.tvStatus = finder.castView(finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'"), R.id.tv_status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tv_title_menu, "field 'tvTitleMenu' and method 'onViewClicked'");
    target.tvTitleMenu = finder.castView(view, R.id.tv_title_menu, "field 'tvTitleMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.oaFqName = finder.castView(finder.findRequiredView(source, R.id.oa_fq_name, "field 'oaFqName'"), R.id.oa_fq_name, "field 'oaFqName'");
    target.oaTime = finder.castView(finder.findRequiredView(source, R.id.oa_time, "field 'oaTime'"), R.id.oa_time, "field 'oaTime'");
    target.oaTitle = finder.castView(finder.findRequiredView(source, R.id.oa_title, "field 'oaTitle'"), R.id.oa_title, "field 'oaTitle'");
    target.oaInfo = finder.castView(finder.findRequiredView(source, R.id.oa_info, "field 'oaInfo'"), R.id.oa_info, "field 'oaInfo'");
    target.oaZx = finder.castView(finder.findRequiredView(source, R.id.oa_zx, "field 'oaZx'"), R.id.oa_zx, "field 'oaZx'");
    target.oaLastTime = finder.castView(finder.findRequiredView(source, R.id.oa_last_time, "field 'oaLastTime'"), R.id.oa_last_time, "field 'oaLastTime'");
    target.oaCs = finder.castView(finder.findRequiredView(source, R.id.oa_cs, "field 'oaCs'"), R.id.oa_cs, "field 'oaCs'");
    target.oaImgGrid = finder.castView(finder.findRequiredView(source, R.id.oa_img_grid, "field 'oaImgGrid'"), R.id.oa_img_grid, "field 'oaImgGrid'");
    target.oaProgress = finder.castView(finder.findRequiredView(source, R.id.oa_progress, "field 'oaProgress'"), R.id.oa_progress, "field 'oaProgress'");
    // Like btnBack and tvTitleMenu, this view gets both the field and a forwarding listener. Its
    // id must also appear in onViewClicked's switch, or the tap reaches the method and falls
    // through doing nothing.
    view = finder.findRequiredView(source, R.id.iv_phone_pic, "field 'ivPhonePic' and method 'onViewClicked'");
    target.ivPhonePic = finder.castView(view, R.id.iv_phone_pic, "field 'ivPhonePic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etShuru = finder.castView(finder.findRequiredView(source, R.id.et_shuru, "field 'etShuru'"), R.id.et_shuru, "field 'etShuru'");
    view = finder.findRequiredView(source, R.id.iv_phone_pic2, "field 'ivPhonePic2' and method 'onViewClicked'");
    target.ivPhonePic2 = finder.castView(view, R.id.iv_phone_pic2, "field 'ivPhonePic2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivLayout = finder.castView(finder.findRequiredView(source, R.id.iv_layout, "field 'ivLayout'"), R.id.iv_layout, "field 'ivLayout'");
  }

  /**
   * Clears all sixteen fields that bind set, so the target holds no view references after
   * unbinding. Listeners already attached to the views are not removed here.
   */
  @Override
  public void unbind(T target) {
    target.btnBack = null;
    target.tvStatus = null;
    target.tvTitleMenu = null;
    target.oaFqName = null;
    target.oaTime = null;
    target.oaTitle = null;
    target.oaInfo = null;
    target.oaZx = null;
    target.oaLastTime = null;
    target.oaCs = null;
    target.oaImgGrid = null;
    target.oaProgress = null;
    target.ivPhonePic = null;
    target.etShuru = null;
    target.ivPhonePic2 = null;
    target.ivLayout = null;
  }
}
