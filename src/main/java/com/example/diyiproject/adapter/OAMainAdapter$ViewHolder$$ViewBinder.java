/*
 * Binds the six text views of an OAMainAdapter row holder to their ids in the row view. On unbind
 * it nulls them, so the holder stops referencing the views.
 */
package com.example.diyiproject.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.example.diyiproject.R;

public class OAMainAdapter$ViewHolder$$ViewBinder<T extends OAMainAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup goes through findRequiredView, which throws with the quoted field name if
        // the id is absent, and then castView checks the view's class. A row layout without any
        // one of the six ids fails when the holder is bound.
        target.tvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
        target.tvStation = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_station, "field 'tvStation'"), R.id.tv_station, "field 'tvStation'");
        target.tvSave = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'"), R.id.tv_save, "field 'tvSave'");
        target.tvType = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_type, "field 'tvType'"), R.id.tv_type, "field 'tvType'");
        target.tvTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
        target.tvNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'"), R.id.tv_number, "field 'tvNumber'");
    }

    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.tvStation = null;
        target.tvSave = null;
        target.tvType = null;
        target.tvTime = null;
        target.tvNumber = null;
    }
}
