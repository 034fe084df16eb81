/*
 * Binds the views of an inflated OA layout into OAFragment's annotated fields, using ButterKnife's
 * Finder. It also sends clicks on the search icon to the fragment's onViewClicked. unbind nulls
 * those same fields, and OAFragment checks for that null to tell that its view is gone.
 */
package com.example.diyiproject.fragment.oapackage;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.example.diyiproject.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class OAFragment$$ViewBinder<T extends com.example.diyiproject.fragment.oapackage.OAFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout. The text names the field in
    // that error.
    view = (View) finder.findRequiredView(source, R.id.oa_edittext, "field 'oaEdittext'");
    target.oaEdittext = (EditText) finder.castView(view, R.id.oa_edittext, "field 'oaEdittext'");
    view = (View) finder.findRequiredView(source, R.id.oa_listview, "field 'oaListview'");
    target.oaListview = (ListView) finder.castView(view, R.id.oa_listview, "field 'oaListview'");
    view = (View) finder.findRequiredView(source, R.id.oa_refresh, "field 'oaRefresh'");
    target.oaRefresh = (TwinklingRefreshLayout) finder.castView(view, R.id.oa_refresh, "field 'oaRefresh'");
    view = (View) finder.findRequiredView(source, R.id.oa_search, "field 'oaSearch' and method 'onViewClicked'");
    target.oaSearch = (ImageView) finder.castView(view, R.id.oa_search, "field 'oaSearch'");
    // The debouncing listener ignores repeat taps that arrive in quick succession, so a double tap
    // starts only one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.oaEdittext = null;
    target.oaListview = null;
    target.oaRefresh = null;
    target.oaSearch = null;
  }
}
