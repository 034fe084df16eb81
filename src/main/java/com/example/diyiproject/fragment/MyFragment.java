/*
 * Builds the "my" page. onCreateView inflates the layout, shows the stored user name and registers
 * this fragment as the single click listener for five menu rows. onClick switches on the tapped
 * view's id and opens the matching screen through ActivityNavigator, with the host activity as the
 * starting context.
 */
package com.example.diyiproject.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.activity.ChangePassWordActivity;
import com.example.diyiproject.activity.UserInfoActivity;
import com.example.diyiproject.activity.stationperson.PurchaseRecordActivity;
import com.example.diyiproject.activity.stationperson.RechargeActivity;
import com.example.diyiproject.activity.stationperson.RechargeRecordActivity;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.SharedPrefsHelper;

/**
 * “我的”：登录用户的姓名，以及用户信息、修改密码、充值、充值记录、消费记录的入口
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance stores its two strings under.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View rootView;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that puts both parameters in the arguments Bundle, which the framework keeps and
     * hands back when it recreates the fragment.
     */
    public static MyFragment newInstance(String param1, String param2) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        TextView nameView = (TextView) rootView.findViewById(R.id.tv_my_name);
        // The name is read once, here, so a change stored elsewhere shows only after the view is
        // created again.
        nameView.setText(SharedPrefsHelper.getString2(getActivity(), "name", ""));
        // All five rows share this fragment as their listener; onClick tells them apart by view
        // id.
        rootView.findViewById(R.id.tv_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_password).setOnClickListener(this);
        rootView.findViewById(R.id.tv_recharge).setOnClickListener(this);
        rootView.findViewById(R.id.tv_recharge_record).setOnClickListener(this);
        rootView.findViewById(R.id.tv_purchase_record).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the cases fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.tv_user_info:
                ActivityNavigator.startActivity(getActivity(), UserInfoActivity.class);
                break;
            case R.id.tv_change_password:
                ActivityNavigator.startActivity(getActivity(), ChangePassWordActivity.class);
                break;
            case R.id.tv_recharge:
                ActivityNavigator.startActivity(getActivity(), RechargeActivity.class);
                break;
            case R.id.tv_recharge_record:
                ActivityNavigator.startActivity(getActivity(), RechargeRecordActivity.class);
                break;
            case R.id.tv_purchase_record:
                ActivityNavigator.startActivity(getActivity(), PurchaseRecordActivity.class);
                break;
        }
    }
}
