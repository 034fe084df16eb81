/*
 * Lists work orders from the work-order-by-state endpoint with State fixed at 2, page by page,
 * with pull-to-refresh and pull-up loading, and opens OrderCommunionSecActivity for a tapped
 * order. onCreateView clears the list, sets pageIndex to 0 and loadMode to "load", sets up the
 * adapter and refresh header, requests the first page and then attaches the listeners. Each
 * request runs through requestOrderList; on success parseOrders appends parsed WorkOrderBean rows
 * to orders, and either callback closes the indicator matching loadMode. Since listeners and
 * callbacks share orders, pageIndex and loadMode, loadMode must be assigned before every request.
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

public class FinishOrderFragment extends Fragment {
    private String mParam1;
    private String mParam2;

    private View rootView;
    private LoadingDialog loadingDialog;
    /**
     * Backing list for the adapter; refresh empties it and successful pages are added to its end,
     * so a row's position in the list equals its index here.
     */
    private ArrayList<WorkOrderBean> orders = new ArrayList<>();
    private ListView listView;
    private WorkOrderProgressAdapter adapter;
    /**
     * Page number sent as PageIndex, starting at 0; increased for load-more and decreased when
     * that request fails.
     */
    private int pageIndex;
    /**
     * Either "load", "refresh" or "more"; it picks whether the dialog is shown and which progress
     * view the callbacks finish.
     */
    private String loadMode;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Taken from shared preferences key login_userinfo, empty if absent, and sent unencoded as
     * OpenId.
     */
    private String openId;

    private void requestOrderList() {
        // The modal dialog appears only for the initial load; the other two modes use the refresh
        // layout's animations.
        if (loadMode.equals("load") && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        // Each value but OpenId is sent as Base64 of its UTF-8 bytes; an encoding exception is
        // just printed and the request is still sent with the entries put so far.
        try {
            // State is fixed for this list and PageSize stays at 10 per page, while the remaining
            // filter fields go out empty.
            params.put("State", Base64.encodeToString("2".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("OpenId", openId);
            params.put("PageIndex", Base64.encodeToString((pageIndex + "").getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageSize", Base64.encodeToString("10".getBytes("UTF-8"), Base64.DEFAULT));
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
        VolleyRequestManager.postString(ApiUrls.workOrderByStateUrl, "FinishOrderFragment", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                // When the fragment has lost its activity there is no context for the toast or UI,
                // so the late response is ignored.
                if (getActivity() == null) {
                    return;
                }
                // Lowering pageIndex means the next load-more repeats the failed page: a failed
                // request for page 3 leaves pageIndex at 2, and the next pull asks for 3 again.
                if (loadMode.equals("more")) {
                    refreshLayout.finishLoadmore();
                    pageIndex--;
                } else if (loadMode.equals("refresh")) {
                    refreshLayout.finishRefreshing();
                } else {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String result) {
                if (getActivity() == null) {
                    return;
                }
                ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                String code = parsedResponse.getCode();
                String data = parsedResponse.getData();
                if ("OK".equals(code)) {
                    // An empty JSON array "[]" has length 2, so it fails this check and shows the
                    // no-data toast instead of being parsed.
                    if (!data.equals("") && data.length() > 2) {
                        parseOrders(data);
                    } else {
                        Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any code other than OK is passed to ErrorToast and no rows are added.
                    ErrorToast.showErrorToast(code, getActivity());
                }
                // Every successful response finishes the active indicator, even when no rows were
                // added.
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


    /**
     * Stores both arguments in the bundle that onCreate reads back.
     */
    public static FinishOrderFragment newInstance(String param1, String param2) {
        FinishOrderFragment fragment = new FinishOrderFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FinishOrderFragment() {
        // Required empty public constructor
    }

    private void setListeners(){
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Old rows are removed and the adapter notified before the request, and paging
                // restarts at page 0.
                orders.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                loadMode = "refresh";
                requestOrderList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raises pageIndex to fetch the next page; requestError lowers it if the request
                // fails.
                pageIndex++;
                loadMode = "more";
                requestOrderList();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses position as an index into orders, which matches because the adapter was
                // built over this list.
                ActivityNavigator.startActivityWithWorkOrder(getActivity(), OrderCommunionSecActivity.class, orders.get(position));
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    private void parseOrders(String result){
        try {
            JSONArray jsonArray = new JSONArray(result);
            // Each element becomes a row appended to orders, so later pages add below earlier
            // ones.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                // Fields are passed to WorkOrderBean in constructor order, with stationname used
                // as faultList and Stationaccount as address; missing integer keys become 0.
                String description = jsonobject.optString("Description") == null ? "" : jsonobject.optString("Description");
                int state = jsonobject.optInt("State");
                String createTime = jsonobject.optString("CreateTime") == null ? "" : jsonobject.optString("CreateTime");
                String faultList = jsonobject.optString("stationname") == null ? "" : jsonobject.optString("stationname");
                String address = jsonobject.optString("Stationaccount") == null ? "" : jsonobject.optString("Stationaccount");
                String stateInfo = jsonobject.optString("Stateview") == null ? "" : jsonobject.optString("Stateview");
                String yuyueTimeInfo = jsonobject.optString("CreateTimeview") == null ? "" : jsonobject.optString("CreateTimeview");
                int id = jsonobject.optInt("Id");
                String deviceName = jsonobject.optString("TypeName") == null ? "" : jsonobject.optString("TypeName");
                int invoiceType = jsonobject.optInt("PartsTypeId");
                WorkOrderBean workOrder = new WorkOrderBean(id, description, state, createTime, faultList, address, stateInfo, yuyueTimeInfo,invoiceType,deviceName);
                orders.add(workOrder);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(com.example.diyiproject.R.layout.fragment_progress, container, false);
        // Rebuilding the view resets paging and empties the list, so the first request fetches
        // page 0 under the dialog.
        loadMode = "load";
        orders.clear();
        pageIndex=0;
        loadingDialog = new LoadingDialog(getActivity());
        // The dialog cannot be cancelled by the user; only the callbacks dismiss it.
        loadingDialog.setCancelable(false);
        listView = rootView.findViewById(com.example.diyiproject.R.id.lv_progress);
        refreshLayout = rootView.findViewById(com.example.diyiproject.R.id.refresh);
        SinaRefreshView sinaRefreshView = new SinaRefreshView(getActivity());
        sinaRefreshView.setArrowResource(com.example.diyiproject.R.drawable.arrowrefrash);
        sinaRefreshView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(sinaRefreshView);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOverScrollRefreshShow(false);
        // Loading more needs an explicit pull-up from the user rather than firing at the end of
        // the list.
        refreshLayout.setAutoLoadMore(false);
        openId = SharedPrefsHelper.getString2(getActivity(), "login_userinfo", "");
        adapter = new WorkOrderProgressAdapter(getActivity(),orders);
        listView.setAdapter(adapter);
        requestOrderList();
        setListeners();
        Log.i("555", "onCreateView: +FinishOrderFragment");
        return rootView;
    }

}
