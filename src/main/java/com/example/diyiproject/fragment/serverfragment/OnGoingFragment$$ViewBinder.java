/*
 * Binds OnGoingFragment's pull-to-refresh layout and list view to their ids in an inflated layout,
 * refresh first; findRequiredView fails if either id is missing.
 */
package com.example.diyiproject.fragment.serverfragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.example.diyiproject.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class OnGoingFragment$$ViewBinder<T extends OnGoingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
    view = finder.findRequiredView(source, R.id.lazy_fragment_rv, "field 'lazyFragmentRv'");
    target.lazyFragmentRv = finder.castView(view, R.id.lazy_fragment_rv, "field 'lazyFragmentRv'");
  }

  /**
   * With refresh nulled, the fragment's network callbacks skip finishRefreshing for a response
   * that arrives after the view is destroyed.
   */
  @Override public void unbind(T target) {
    target.refresh = null;
    target.lazyFragmentRv = null;
  }
}
