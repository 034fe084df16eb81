package com.example.diyiproject.view.dialog.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.diyiproject.bean.CompanyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Express company list dropped under the title bar. A tap closes it and reports the position in
 * the list last given to setCompanies.
 */
public class ExpressPopWindow extends PopupWindow {

    private List<CompanyBean> companies = new ArrayList<CompanyBean>();
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ExpressPopWindow(Context context) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return companies.size();
            }

            @Override
            public Object getItem(int position) {
                return companies.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    int padding = (int) (parent.getResources().getDisplayMetrics().density * 12);
                    textView = new TextView(parent.getContext());
                    textView.setTextColor(Color.DKGRAY);
                    textView.setPadding(padding, padding, padding, padding);
                }
                textView.setText(companies.get(position).getName());
                return textView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCompanies(List<CompanyBean> companies) {
        this.companies = companies;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show(RelativeLayout titleLayout) {
        showAsDropDown(titleLayout);
    }
}
