/*
 * Connects OACompleteActivity's view fields to its inflated layout and later drops those links.
 * bind looks up each required view by ID and casts it into the matching target field. For the back
 * button and title menu it also installs a click listener that forwards to onViewClicked. unbind
 * clears the same four fields so the activity stops holding the views.
 */
package com.example.diyiproject.activity.oapackage;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;

public class OACompleteActivity$$ViewBinder<T extends com.example.diyiproject.activity.oapackage.OACompleteActivity>
    implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    // Butter Knife's debouncing listener drops a click that arrives before the previous click's
    // posted reset has run, so a quick double tap reaches onViewClicked once.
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
    target.oaLy = finder.castView(finder.findRequiredView(source, R.id.oa_ly, "field 'oaLy'"), R.id.oa_ly, "field 'oaLy'");
  }

  @Override
  public void unbind(T target) {
    target.btnBack = null;
    target.tvTitle = null;
    target.tvTitleMenu = null;
    target.oaLy = null;
  }
}
