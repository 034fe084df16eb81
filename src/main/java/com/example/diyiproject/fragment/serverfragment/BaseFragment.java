/*
 * Gives the order-list fragments one creation sequence: onCreateView inflates the layout named by
 * getLayoutId, binds the annotated views, then calls initView and loadData in that order. The
 * context field is set in onAttach, which the framework calls before onCreateView, so subclasses
 * can use it in both hooks.
 */
package com.example.diyiproject.fragment.serverfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(),container,false);
        ButterKnife.bind(this,view);
        initView(view);
        loadData();

        return view;
    }
    protected abstract void loadData();

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected abstract void initView(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
