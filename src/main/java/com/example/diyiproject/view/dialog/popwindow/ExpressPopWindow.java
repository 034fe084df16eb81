/*
 * Feeds company names into the ICSPopMenu it extends and widens the menu to MATCH_PARENT in the
 * constructor.
 */
package com.example.diyiproject.view.dialog.popwindow;

import android.content.Context;
import android.view.ViewGroup;

import com.example.diyiproject.bean.CompanyBean;
import com.example.diyiproject.popwindow.ICSPopMenu;

import java.util.List;

/**
 * Express company list dropped under the title bar, as wide as it. A tap closes it and reports the
 * position in the list last given to setCompanies.
 */
public class ExpressPopWindow extends ICSPopMenu {

    public ExpressPopWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setCompanies(List<CompanyBean> companies) {
        // The names keep the list's order, so menu index i is companies index i; an empty list
        // gives a menu with no items.
        String[] names = new String[companies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = companies.get(i).getName();
        }
        setItems(names);
    }
}
