/*
 * Shows one category of OA tasks (assigned to me, started by me, or copied to me) as a paged list,
 * twelve per page, with pull-to-refresh and load-more. Every fetch goes through loadData: a plain
 * call restarts at page 0 and replaces the list, while loadData(true) appends the next page.
 * search() sets the time and state filters, and a broadcast receiver registered with the view
 * triggers a fresh load. Typing a keyword and tapping search opens a separate result screen. The
 * category sent with each request is set only by getTypeLabel, so it stays 0 until that method
 * runs.
 */
package com.example.diyiproject.fragment.oapackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.oapackage.OAInfoActivity;
import com.example.diyiproject.activity.oapackage.OASearchResultActivity;
import com.example.diyiproject.adapter.OAMainAdapter;
import com.example.diyiproject.bean.OAMainItemBean;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.KeyboardUtils;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OA系统的fragment
 */
public class OAFragment extends BaseOAFragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.oa_edittext)
    EditText oaEdittext;
    @Bind(R.id.oa_search)
    ImageView oaSearch;
    @Bind(R.id.oa_listview)
    ListView oaListview;
    @Bind(R.id.oa_refresh)
    TwinklingRefreshLayout oaRefresh;
    /**
     * Backs the adapter, so it is changed in place and never replaced.
     */
    private List<OAMainItemBean> dataList;
    private OAMainAdapter adapter;
    /**
     * Holds the next page to request. It moves up only after a full page of twelve arrives.
     */
    private int pageIndex = 0;                     //分页索引
    /**
     * 0  (获取)指派给我的 1(获取)由我发起的 2(获取)抄送给我的
     */
    private int category;
    /**
     * /搜索的关键字
     */
    private String likeName = "";

    /**
     * 状态
     */
    private String stateCode = "";

    /**
     * Runs after binding, so oaRefresh is set. dataList is created before the first loadData,
     * because loadData returns early while it is null.
     */
    private void initViews() {
        dataList = new ArrayList<>();
        adapter = new OAMainAdapter(dataList, getContext());
        oaListview.setAdapter(adapter);
        oaListview.setOnItemClickListener(this);
        loadData();
        oaRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageIndex = 0;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Keeps pageIndex, which the last full page already moved up, so this fetches the
                // following page.
                loadData(true);
            }
        });
    }

    public OAFragment() {
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), oaEdittext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_oa, container, false);
        // Must run before the header setup, because oaRefresh stays null until it is bound.
        ButterKnife.bind(this, view);
        SinaRefreshView headerView = new SinaRefreshView(getActivity());
        headerView.setArrowResource(R.drawable.arrowrefrash);
        headerView.setTextColor(0xff745D5C);
        oaRefresh.setHeaderView(headerView);
        initViews();
        //动态注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.broadcastbestpractice.NOTIFICATION");
        receiver = new NotificationReceiver();
        // Registered on the activity each time the view is created, and unregistered in
        // onDestroyView, so there is one registration for each view lifetime.
        getActivity().registerReceiver(receiver, intentFilter);//注册广播接收器
        return view;
    }

    /**
     * 获取对应的类型
     * id:0 指派给我
     * 1 由我发起的
     * 2 抄送给我的
     */
    public String getTypeLabel() {
        // Needs arguments holding an "id" int. Besides returning the label, this sets the category
        // that loadData sends; an unknown id returns an empty label.
        category = getArguments().getInt("id");
        String result = "";
        switch (category) {
            case 0:
                result = "指派给我";
                break;
            case 1:
                result = "由我发起";
                break;
            case 2:
                result = "抄送给我";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 开始时间
     */
    private String startTime = "";
    /**
     * 结束时间
     */
    private String endTime = "";
    /**
     * 类型
     */
    private String stateType = "";

    /**
     * A typeCode of -4 clears the state filter; any other code is sent as decimal text, so 3
     * becomes "3". The reload that follows restarts at page 0 and replaces the list.
     */
    public void search(String startTime, String endTime, int typeCode) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (typeCode == -4) {
            this.stateCode = "";
        } else {
            this.stateCode = typeCode + "";
        }
        loadData();
    }

    /**
     * 对应类型的ftagment调用此方法加载数据
     * <p/>
     * id:0 指派给我
     * 1 由我发起的
     * 2 抄送给我的
     */
    public void loadData(boolean... isLoadMore) {
        // Does nothing before initViews or after unbind. Only the number of arguments is checked,
        // so loadData(false) also counts as load-more.
        if (dataList == null || oaRefresh == null) return;
        if (isLoadMore == null || isLoadMore.length == 0) {
            pageIndex = 0;
            // Load-more is turned back on because a short page in an earlier load may have
            // disabled it.
            oaRefresh.setEnableLoadmore(true);
        }
        Map<String, String> params = new HashMap<>();
        // OpenId is sent as stored; every other field goes through FormatUtils.encodeBase64.
        params.put("OpenId", SharedPrefsHelper.getString2(getContext(), "login_userinfo", ""));
        params.put("Category", FormatUtils.encodeBase64(category + ""));
        params.put("PageIndex", FormatUtils.encodeBase64(pageIndex + ""));
        // The page size must match the 12 checked after the reply, or paging stops early or never
        // stops.
        params.put("PageSize", FormatUtils.encodeBase64("12"));
        params.put("StartTime", FormatUtils.encodeBase64(startTime));
        params.put("EndTime", FormatUtils.encodeBase64(endTime));
        params.put("LikeName", FormatUtils.encodeBase64(likeName));
        params.put("State", FormatUtils.encodeBase64(stateCode));
        params.put("Type", FormatUtils.encodeBase64(stateType));
        VolleyRequestManager.postString(ApiUrls.taskListUrl, "OAFRAGMENT", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                // As in loadData: once the view is gone, the reply has nowhere to show.
                if (oaRefresh == null) return;
                oaRefresh.finishRefreshing();
                oaRefresh.finishLoadmore();
            }

            @Override
            public void requestSuccess(String s) {
                List<OAMainItemBean> dataListTmp = new ArrayList<>();
                if (oaRefresh == null) return;
                // Both indicators are ended because this callback does not know whether refresh or
                // load-more started it.
                oaRefresh.finishRefreshing();
                oaRefresh.finishLoadmore();
                try {
                    Log.d("debng", "服务器返回的数据" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // A good reply has Message "OK" and its rows in Result.Data. If Result is
                    // missing, the list stays as it was.
                    String message = jsonObject.optString("Message");
                    if ("OK".equals(message)) {
                        JSONObject result = jsonObject.optJSONObject("Result");
                        if (result != null) {
                            JSONArray jsonArray = result.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tmpJsonObject = jsonArray.getJSONObject(i);
                                // Each row is mapped onto OAMainItemBean by Gson, by field name.
                                OAMainItemBean oaMainItemBean = new Gson().fromJson(tmpJsonObject.toString(), OAMainItemBean.class);
                                dataListTmp.add(oaMainItemBean);
                            }
                            //如果pageindex ==0的话就代表重新扫描 直接clear替换数据，否则就是加载更多
                            if (pageIndex == 0) {
                                dataList.clear();
                                dataList.addAll(dataListTmp);
                            } else {
                                dataList.addAll(dataListTmp);
                            }
                            adapter.notifyDataSetChanged();
                            // Example: page 0 returns 12 rows, so pageIndex becomes 1. Page 1
                            // returns 5 rows, so load-more is disabled and pageIndex stays 1.
                            if (jsonArray.length() == 12) {
                                pageIndex++;
                            } else {
                                oaRefresh.setEnableLoadmore(false);
                            }
                        }
                    } else {
                        // A missing or non-OK Message goes to ErrorToast.
                        ErrorToast.showErrorToast(message, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which the null checks in loadData and its callbacks rely on once
        // the view is gone.
        ButterKnife.unbind(this);
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dataList.size() > 0 && dataList.size() >= position) {
            Intent intent = new Intent(getContext(), OAInfoActivity.class);
            // The detail screen gets the task id as a string extra under "id".
            intent.putExtra("id", dataList.get(position).getId() + "");
            getContext().startActivity(intent);
        }
    }

    @OnClick(R.id.oa_search)
    public void onViewClicked() {
        // The keyword is trimmed. If it is blank, a prompt is shown and nothing opens.
        if (TextUtils.isEmpty(oaEdittext.getText().toString().trim())) {
            Toast.makeText(getContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = new Intent(getContext(), OASearchResultActivity.class);
            // The result screen gets the current category and keyword and does its own searching;
            // this list is not filtered.
            intent.putExtra("type", category);
            intent.putExtra("content", oaEdittext.getText().toString().trim());
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any broadcast with the registered action reloads from page 0 and replaces the list.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }

    private NotificationReceiver receiver;
}
