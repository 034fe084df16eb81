/*
 * Shows a paged list of tasks filtered by category, state and a time range passed in the launching
 * Intent. onCreate reads those extras, sets the subtitle from the state, attaches the adapter over
 * the shared items list and triggers the first load. The refresh layout's pull-down and load-more
 * gestures call loadList again. loadList posts the filter, appends the parsed rows to items and
 * advances pageIndex only when a full page of 12 arrives, switching load-more off otherwise.
 */
package com.example.diyiproject.activity.oapackage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.adapter.OAMainAdapter;
import com.example.diyiproject.bean.OAMainItemBean;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskStatisticsListActivity extends Activity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_subtitle)
    TextView tvSubtitle;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.refresh)
    TwinklingRefreshLayout refresh;
    /**
     * Backing list handed to the adapter in onCreate; loadList only clears and appends to it and
     * then notifies the adapter, and it is never reassigned afterwards.
     */
    private List<OAMainItemBean> items;
    private OAMainAdapter adapter;
    /**
     * Zero-based page to request next; a fresh load sets it to 0, and each full page increments
     * it.
     */
    private int pageIndex = 0;
    private String startTime = "";
    private String endTime = "";
    private int category;
    private int state;
    /**
     * With no arguments the call starts over: page 0, an empty list and load-more re-enabled. Any
     * argument, even false, keeps the list and fetches pageIndex to append, because only the
     * argument count is checked.
     */
    public void loadList(boolean... morePage) {
        if (morePage == null || morePage.length == 0) {
            pageIndex = 0;
            items.clear();
            adapter.notifyDataSetChanged();
          refresh.setEnableLoadmore(true);
        }
        Map<String, String> params = new HashMap<>();
        // The stored OpenId is sent as it is, while every other value is Base64-encoded.
        params.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        params.put("Category", FormatUtils.encodeBase64(category + ""));
        params.put("PageIndex", FormatUtils.encodeBase64(pageIndex + ""));
        // This page size of 12 must match the full-page check in requestSuccess.
        params.put("PageSize", FormatUtils.encodeBase64(12 + ""));
        params.put("StartTime", FormatUtils.encodeBase64(startTime));
        params.put("EndTime", FormatUtils.encodeBase64(endTime));
        params.put("LikeName", FormatUtils.encodeBase64(""));
        params.put("State", FormatUtils.encodeBase64(state + ""));
        params.put("Type", FormatUtils.encodeBase64(""));

        VolleyRequestManager.postString(ApiUrls.taskListUrl, "OAFRAGMENT",  true, params,
                new StringRequestListener() {
                    @Override
                    public void requestError(VolleyError error) {
                        // Both indicators are stopped whichever gesture started the request, so a
                        // failed request does not leave a spinner running.
                        refresh.finishLoadmore();
                        refresh.finishRefreshing();
                    }

                    @Override
                    public void requestSuccess(String data) {
                        refresh.finishLoadmore();
                        refresh.finishRefreshing();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String message = jsonObject.optString("Message");
                            // Any Message other than "OK" is shown to the user, and the list is
                            // left as it was.
                            if ("OK".equals(message)) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("Result");
                                if (jsonObject1 != null) {
                                    JSONArray dataArray = jsonObject1.getJSONArray("Data");
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        items.add(new Gson().fromJson(dataArray.getJSONObject(i).toString(), OAMainItemBean.class));
                                    }
                                    // Example: 12 rows from page 0 move pageIndex to 1 for the
                                    // next load-more, while 5 rows mean the last page was reached,
                                    // so load-more stays off until the next fresh load. If Result
                                    // is missing, neither happens and the page stays the same.
                                    if (dataArray.length() == 12) {//有下一页
                                        pageIndex++;
                                    } else {
                                        refresh.setEnableLoadmore(false);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ErrorToast.showErrorToast(message,TaskStatisticsListActivity.this);
                            }
                        } catch (JSONException e) {
                            // If Data is missing, getJSONArray throws, the error is only logged,
                            // and the adapter is not notified.
                            e.printStackTrace();
                        }
                    }
                });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_statistics_list);
        ButterKnife.bind(this);
        // Missing int extras fall back to -1, which the subtitle switch below treats as a case of
        // its own.
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        category = getIntent().getIntExtra("Category",-1);
        state = getIntent().getIntExtra("type",-1);
        // Only states -1, 1 and 3 set a subtitle; any other value leaves the layout's default
        // text.
        switch (state) {
            case -1:
                tvSubtitle.setText("关闭");
                break;
            case 1:
                tvSubtitle.setText("进行中");
                break;
            case 3:
                tvSubtitle.setText("已完成");
                break;
        }
        items = new ArrayList<>();
        adapter = new OAMainAdapter(items, this);
        listview.setAdapter(adapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // loadList() resets pageIndex as well, so pull-to-refresh always restarts from
                // page 0 with an emptied list.
                pageIndex = 0;
                loadList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The argument only marks this call as an append; its value is not read.
                loadList(true);
            }
        });
        // The first load runs after the adapter and listener exist, because loadList clears items
        // and notifies the adapter.
        loadList();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
