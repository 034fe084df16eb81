/*
 * Loads the signed-in user's work orders in state "1" from the server ten at a time and shows them
 * in a list with pull-to-refresh and pull-up load-more. onCreateView sets up the views and starts
 * the first request. setListeners then hooks up refresh, load-more and item taps. Every request
 * goes through loadData, and loadMode tells its callbacks which progress indicator to close.
 * Replies are parsed by parseWorkOrders into the shared workOrders list, which the adapter
 * displays. A tap opens a detail screen with the tapped order.
 */
package com.example.diyiproject.fragment.clientfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.workorder.OrderCommunionSecActivity;
import com.example.diyiproject.adapter.WorkOrderProgressAdapter;
import com.example.diyiproject.bean.WorkOrderBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressFragment extends Fragment {

    private ListView listView;
    private WorkOrderProgressAdapter adapter;
    /**
     * Read from shared preferences in onCreateView and sent as it is, unlike the other request
     * fields, which are Base64-encoded.
     */
    private String openId;
    /**
     * Both callbacks in loadData read this to decide what to close: "more" ends load-more,
     * "refresh" ends the refresh header, and any other value dismisses the loading dialog.
     */
    private String loadMode;//loadmode判断加载数据的模式 load/refresh/more
    /**
     * Zero-based page number. onLoadMore raises it before the request, and a failed "more" request
     * lowers it again. So if page 2 fails, the next pull asks for page 2 again.
     */
    private int pageIndex;

    private LoadingDialog loadingDialog;
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * The adapter is built on this same list, so adds and clears here appear after
     * notifyDataSetChanged. List positions equal ListView positions for clicks.
     */
    private ArrayList<WorkOrderBean> workOrders = new ArrayList<>();

    /**
     * Builds the POST parameters, sends them to the work-order-by-state endpoint, and in the
     * callbacks fills the list and closes the indicator that matches loadMode.
     */
    private void loadData() {
        // Only the first load blocks the screen with the dialog; refresh and load-more use the
        // layout's own indicators. The isShowing check stops the dialog from being shown twice.
        if (loadMode.equals("load")) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        Map<String, String> params = new HashMap<>();
        // getBytes("UTF-8") declares a checked encoding exception, which is why this block is
        // wrapped. If it throws, the parameters already added are still sent.
        try {
            // Base64.DEFAULT on Android wraps lines and ends the output with a newline, so each
            // encoded value carries that trailing line break.
            params.put("State", Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("OpenId", openId);
            // The page number is sent as decimal text: page 0 first, then "2" after two
            // load-mores.
            params.put("PageIndex", Base64.encodeToString((pageIndex + "").getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageSize", Base64.encodeToString("10".getBytes("UTF-8"), Base64.DEFAULT));
            // Filters this screen does not set are still sent, each one as an encoded empty
            // string.
            params.put("Account", Base64.encodeToString("".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("StartTime", Base64.encodeToString("".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("EndTime", Base64.encodeToString("".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("StateReal", Base64.encodeToString("".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("TypeId", Base64.encodeToString("".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("Provinceid", Base64.encodeToString("".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("Cityid", Base64.encodeToString("".getBytes("UTF-8"), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolleyRequestManager.postString(ApiUrls.workOrderByStateUrl, "ProgressFragment", true, params,
                new StringRequestListener() {
                    @Override
                    public void requestError(VolleyError volleyError) {
                        // Rolls back the increment from onLoadMore so the failed page is requested
                        // again.
                        if (loadMode.equals("more")) {
                            refreshLayout.finishLoadmore();
                            pageIndex--;
                        } else if (loadMode.equals("refresh")) {
                            refreshLayout.finishRefreshing();
                        } else {
                            loadingDialog.dismiss();
                        }
                        // After a failed refresh the list is already cleared, so this shows the
                        // empty list instead of stale rows.
                        adapter.notifyDataSetChanged();
                        // getActivity() is null once the fragment is detached, so the toast is
                        // skipped when the reply comes late.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void requestSuccess(String string) {
                        // The reply is split into a status code and a data string. Only code "OK"
                        // leads to parsing.
                        ParsedResponse parsedResponse = ResponseParser.parseMessage(string);
                        String message = parsedResponse.getCode();
                        String result = parsedResponse.getData();
                        if ("OK".equals(message)) {
                            // A data string of two characters or fewer, such as "[]", counts as no
                            // data and shows a toast instead of parsing.
                            if (!result.equals("") && result.length() > 2) {
                                parseWorkOrders(result);
                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any other code is passed to ErrorToast with the current activity.
                            ErrorToast.showErrorToast(message, getActivity());
                        }
                        // The indicator is closed after parsing whatever the outcome, so the
                        // spinner never outlives the reply.
                        if (loadMode.equals("more")) {
                            refreshLayout.finishLoadmore();
                        } else if (loadMode.equals("refresh")) {
                            refreshLayout.finishRefreshing();
                        } else {
                            loadingDialog.dismiss();
                        }

                    }
                });
    }

    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProgressFragment.
     */
    public static ProgressFragment newInstance(String param1, String param2) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        // Arguments stay with the fragment when it is recreated, and onCreate reads them back
        // under the same keys.
        fragment.setArguments(args);
        return fragment;
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // The list is cleared before the request because parseWorkOrders only appends.
                // Without this, refreshed rows would pile up after the old ones.
                workOrders.clear();
                adapter.notifyDataSetChanged();
                // Refresh always starts again from the first page.
                pageIndex = 0;
                loadMode = "refresh";
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request; requestError undoes this on failure.
                pageIndex++;
                loadMode = "more";
                loadData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes workOrders directly because the adapter is backed by that list.
                ActivityNavigator.startActivityWithWorkOrder(getActivity(), OrderCommunionSecActivity.class, workOrders.get(position));
            }
        });
    }

    /**
     * Expects a JSON array of objects and appends one WorkOrderBean per element. Keys that are
     * missing give an empty string (optString) or 0 (optInt).
     */
    private void parseWorkOrders(String string) {
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String description = obj.optString("Description") == null ? "" : obj.optString("Description");
                int state = obj.optInt("State");
                String createTime = obj.optString("CreateTime") == null ? "" : obj.optString("CreateTime");
                String staionName = obj.optString("stationname") == null ? "" : obj.optString("stationname");
                String stationAccount = obj.optString("Stationaccount") == null ? "" : obj.optString("Stationaccount");
                String state_view = obj.optString("Stateview") == null ? "" : obj.optString("Stateview");
                String createTime_view = obj.optString("CreateTimeview") == null ? "" : obj.optString("CreateTimeview");
                String PartsTypeName = obj.optString("TypeName") == null ? "" : obj.optString("TypeName");
                int PartsTypeId = obj.optInt("PartsTypeId");
                int id = obj.optInt("Id");
                WorkOrderBean workOrderBean = new WorkOrderBean(id, description, state, createTime, staionName, stationAccount, state_view, createTime_view, PartsTypeId, PartsTypeName);
                workOrders.add(workOrderBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    public ProgressFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_progress, container, false);
        // "load" makes the first request show the blocking dialog.
        loadMode = "load";
        pageIndex = 0;
        // The list is a field that outlives the view, so it is cleared whenever the view is
        // rebuilt to avoid duplicate rows.
        workOrders.clear();
        loadingDialog = new LoadingDialog(getActivity());
        // Not cancelable, so only the request callbacks can dismiss it.
        loadingDialog.setCancelable(false);
        listView = (ListView) rootView.findViewById(R.id.lv_progress);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refresh);
        SinaRefreshView headerView = new SinaRefreshView(getActivity());
        headerView.setArrowResource(R.drawable.arrowrefrash);
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        // Load-more happens only when the user pulls up (auto load is off), and the header stays
        // hidden on overscroll.
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setAutoLoadMore(false);
        // The user id is stored under "login_userinfo", with an empty default if it is absent.
        openId = SharedPrefsHelper.getString2(getActivity(), "login_userinfo", "");
        adapter = new WorkOrderProgressAdapter(getActivity(), workOrders);
        listView.setAdapter(adapter);
        // The request is asynchronous, so the listeners attached right after are in place before
        // any reply is handled.
        loadData();
        setListeners();
        Log.i("555", "onCreateView: +ProgressFragment");
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

}
