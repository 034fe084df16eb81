/*
 * Connects each annotated view field of OrderCommunionSecActivity to its view in the layout, and
 * disconnects them again. bind looks up every id in source through the finder, casts the view to
 * the field's type and stores it on the target. unbind sets the same 21 fields back to null. The
 * quoted field names only label the error messages, so the id alone decides which view a field
 * gets.
 */
package com.example.diyiproject.activity.workorder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.example.diyiproject.R;
import com.example.diyiproject.view.dialog.RatingBar;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * The type bound limits bind and unbind to OrderCommunionSecActivity and its subclasses, whose
 * package-visible fields are written directly here.
 */
public class OrderCommunionSecActivity$$ViewBinder<T extends OrderCommunionSecActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a view missing from the layout makes bind fail and name the
   * field, instead of leaving the field null. castView checks the found view against the field's
   * declared type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tv_subtitle, "field 'tvSubtitle'");
    target.tvSubtitle = finder.castView(view, R.id.tv_subtitle, "field 'tvSubtitle'");
    view = finder.findRequiredView(source, R.id.rv, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv, "field 'rv'");
    view = finder.findRequiredView(source, R.id.trl, "field 'trl'");
    target.trl = finder.castView(view, R.id.trl, "field 'trl'");
    view = finder.findRequiredView(source, R.id.tv_cancel_order, "field 'tv_cancel_order'");
    target.tv_cancel_order = finder.castView(view, R.id.tv_cancel_order, "field 'tv_cancel_order'");
    view = finder.findRequiredView(source, R.id.tv_continue_communion, "field 'tv_continue_communion'");
    target.tv_continue_communion = finder.castView(view, R.id.tv_continue_communion, "field 'tv_continue_communion'");
    view = finder.findRequiredView(source, R.id.ll_message, "field 'll_message'");
    target.ll_message = finder.castView(view, R.id.ll_message, "field 'll_message'");
    view = finder.findRequiredView(source, R.id.ll_criticism, "field 'll_criticism'");
    target.ll_criticism = finder.castView(view, R.id.ll_criticism, "field 'll_criticism'");
    view = finder.findRequiredView(source, R.id.rl_criticism, "field 'rl_criticism'");
    target.rl_criticism = finder.castView(view, R.id.rl_criticism, "field 'rl_criticism'");
    view = finder.findRequiredView(source, R.id.tv_again_commit_order, "field 'tv_again_commit_order'");
    target.tv_again_commit_order = finder.castView(view, R.id.tv_again_commit_order, "field 'tv_again_commit_order'");
    view = finder.findRequiredView(source, R.id.tv_evaluate, "field 'tv_evaluate'");
    target.tv_evaluate = finder.castView(view, R.id.tv_evaluate, "field 'tv_evaluate'");
    view = finder.findRequiredView(source, R.id.tv_commit_evaluate, "field 'tv_commit_evaluate'");
    target.tv_commit_evaluate = finder.castView(view, R.id.tv_commit_evaluate, "field 'tv_commit_evaluate'");
    view = finder.findRequiredView(source, R.id.tv_cancel_evaluate, "field 'tv_cancel_evaluate'");
    target.tv_cancel_evaluate = finder.castView(view, R.id.tv_cancel_evaluate, "field 'tv_cancel_evaluate'");
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.ratingBar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.et_evaluate, "field 'et_evaluate'");
    target.et_evaluate = finder.castView(view, R.id.et_evaluate, "field 'et_evaluate'");
    // The layout id et_shuru is stored in the field editText_content, which is the comment input
    // that the activity trims, checks and posts.
    view = finder.findRequiredView(source, R.id.et_shuru, "field 'editText_content'");
    target.editText_content = finder.castView(view, R.id.et_shuru, "field 'editText_content'");
    // iv_phone_pic2 is cast to TextView, matching the field type declared in the activity, and is
    // later used as the send control.
    view = finder.findRequiredView(source, R.id.iv_phone_pic2, "field 'iv_phone_pic2'");
    target.iv_phone_pic2 = finder.castView(view, R.id.iv_phone_pic2, "field 'iv_phone_pic2'");
    view = finder.findRequiredView(source, R.id.iv_menus, "field 'iv_menus'");
    target.iv_menus = finder.castView(view, R.id.iv_menus, "field 'iv_menus'");
    view = finder.findRequiredView(source, R.id.ll_communion, "field 'll_communion'");
    target.ll_communion = finder.castView(view, R.id.ll_communion, "field 'll_communion'");
    view = finder.findRequiredView(source, R.id.iv_phone_pic, "field 'iv_phone_pic'");
    target.iv_phone_pic = finder.castView(view, R.id.iv_phone_pic, "field 'iv_phone_pic'");
  }

  /**
   * Nulling the fields only drops the target's references to the views. It does not remove the
   * click or refresh listeners the activity set on them.
   */
  @Override
  public void unbind(T target) {
    target.ivBack = null;
    target.tvSubtitle = null;
    target.rv = null;
    target.trl = null;
    target.tv_cancel_order = null;
    target.tv_continue_communion = null;
    target.ll_message = null;
    target.ll_criticism = null;
    target.rl_criticism = null;
    target.tv_again_commit_order = null;
    target.tv_evaluate = null;
    target.tv_commit_evaluate = null;
    target.tv_cancel_evaluate = null;
    target.ratingBar = null;
    target.tv_title = null;
    target.et_evaluate = null;
    target.editText_content = null;
    target.iv_phone_pic2 = null;
    target.iv_menus = null;
    target.ll_communion = null;
    target.iv_phone_pic = null;
  }
}
