/*
 * Fills AllOrderFragment's list and pull-to-refresh fields from an inflated layout by id;
 * ButterKnife's findRequiredView throws if either id is missing.
 */
package com.example.diyiproject.fragment.serverfragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.example.diyiproject.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class AllOrderFragment$$ViewBinder<T extends AllOrderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lazy_fragment_rv, "field 'lazyFragmentRv'");
    target.lazyFragmentRv = finder.castView(view, R.id.lazy_fragment_rv, "field 'lazyFragmentRv'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
  }

  /**
   * Clearing the fields lets the fragment's late network callbacks see refresh as null once its
   * view is gone.
   */
  @Override public void unbind(T target) {
    target.lazyFragmentRv = null;
    target.refresh = null;
  }
}
