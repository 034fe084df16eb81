/*
 * Connects OAMainActivity's six view fields to its layout and clears them again. bind finds each
 * required view by ID and casts it into the target field. The back button, title menu and search
 * icon each also get a click listener that forwards to onViewClicked, which tells them apart by
 * view ID. unbind nulls all six fields so the activity stops referencing the views.
 */
package com.example.diyiproject.activity.oapackage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;
import com.example.diyiproject.viewpager.transformer.NoScrollViewPager;
import com.flyco.tablayout.SlidingTabLayout;

public class OAMainActivity$$ViewBinder<T extends com.example.diyiproject.activity.oapackage.OAMainActivity>
    implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the click method, so if btn_back is absent from the
    // layout, the error raised by findRequiredView mentions both.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitle = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_title_menu, "field 'tvTitleMenu' and method 'onViewClicked'");
    target.tvTitleMenu = finder.castView(view, R.id.tv_title_menu, "field 'tvTitleMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title_search, "field 'tvTitleSearch' and method 'onViewClicked'");
    target.tvTitleSearch = finder.castView(view, R.id.tv_title_search, "field 'tvTitleSearch'");
    // Like the other two click targets, tvTitleSearch gets its own debouncing listener that passes
    // on the tapped view, so onViewClicked has to switch on its ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.slidLayout = finder.castView(finder.findRequiredView(source, R.id.slid_layout, "field 'slidLayout'"), R.id.slid_layout, "field 'slidLayout'");
    target.viewPager = finder.castView(finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    target.btnBack = null;
    target.tvTitle = null;
    target.tvTitleMenu = null;
    target.tvTitleSearch = null;
    target.slidLayout = null;
    target.viewPager = null;
  }
}
