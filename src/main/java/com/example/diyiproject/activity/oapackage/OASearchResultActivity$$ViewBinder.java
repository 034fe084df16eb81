/*
 * Connects OASearchResultActivity's annotated fields to views found in a layout source, and sends
 * clicks on the back arrow and the search icon to the activity's onViewClicked handler. bind looks
 * up each id in turn, failing if the id is missing from the layout, casts the view into its field
 * and attaches listeners where needed. unbind later sets the same six fields back to null so the
 * activity stops referencing the views.
 */
package com.example.diyiproject.activity.oapackage;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class OASearchResultActivity$$ViewBinder<T extends OASearchResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener drops a repeat click that arrives in quick succession, so one tap
    // triggers onViewClicked once; the clicked view is passed through so the handler can switch on
    // its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.oa_edittext, "field 'oaEdittext'");
    target.oaEdittext = finder.castView(view, R.id.oa_edittext, "field 'oaEdittext'");
    view = finder.findRequiredView(source, R.id.oa_search, "field 'oaSearch' and method 'onViewClicked'");
    target.oaSearch = finder.castView(view, R.id.oa_search, "field 'oaSearch'");
    // Same handler as the back arrow; onViewClicked tells the two apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'oaRefresh'");
    target.oaRefresh = finder.castView(view, R.id.refresh, "field 'oaRefresh'");
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvTitle = null;
    target.oaEdittext = null;
    target.oaSearch = null;
    target.listview = null;
    target.oaRefresh = null;
  }
}
