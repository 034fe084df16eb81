/*
 * Connects the two views of an OABtnAdapter row holder to their ids in the row view, and clears
 * both references on unbind.
 */
package com.example.diyiproject.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.example.diyiproject.R;

public class OABtnAdapter$ViewHolder$$ViewBinder<T extends OABtnAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws with the quoted field name when the id is not in the row, and
        // castView then checks the view's class. The row layout must therefore contain both ids.
        target.oaBtImg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.oa_bt_img, "field 'oaBtImg'"), R.id.oa_bt_img, "field 'oaBtImg'");
        target.oaBtCaozuo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.oa_bt_caozuo, "field 'oaBtCaozuo'"), R.id.oa_bt_caozuo, "field 'oaBtCaozuo'");
    }

    @Override
    public void unbind(T target) {
        target.oaBtImg = null;
        target.oaBtCaozuo = null;
    }
}
