/*
 * Shows a paged list of work orders, seven at a time, fetched by POST from the work-order list URL
 * and filtered by account, time range, state, type, province and city. BaseFragment calls initView
 * first, which builds the adapter over the orders list and wires load-more, pull-to-refresh and
 * item taps, and then calls loadData, which requests page 0 with the default filter. loadOrders
 * stores each filter value it receives, so later load-more and refresh requests repeat the last
 * query. pageIndex holds the last requested page and is stepped back by one when a request fails.
 * Tapping an order opens the detail screen.
 */
package com.example.diyiproject.fragment.serverfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.AftermarketWorkOrderActivity;
import com.example.diyiproject.activity.WorkOrderDetailActivity;
import com.example.diyiproject.adapter.ProgressAdapter2;
import com.example.diyiproject.bean.MainOrder;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.JsonUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllOrderFragment extends BaseFragment {

    @Bind(R.id.lazy_fragment_rv)
    RecyclerView lazyFragmentRv;
    @Bind(R.id.refresh)
    TwinklingRefreshLayout refresh;

    /**
     * Rows behind the adapter: responses append to this list, and a refresh or a reset clears it.
     */
    private List<MainOrder> orders = new ArrayList<MainOrder>();
    /**
     * Page most recently requested: load-more pre-increments it and failures step it back by one.
     */
    private int pageIndex = 0;
    private BaseQuickAdapter<MainOrder,BaseViewHolder>adapter;
    private String account="All";
    private String startTime="";
    private String endTime="";
    private String stateReal="";
    private String typeId="";
    private String orderType="All";
    private String stateName="All";

    @Override
    protected void loadData() {
        loadOrders(0,account, startTime, endTime,stateReal,typeId,stateName,orderType,false);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.single_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        ButterKnife.bind(this,view);
        return view;
    }
    /**
     * Requests one page for the given filter. With reset true it discards the loaded rows and asks
     * for page 0, whatever pageIndex was passed. The filter is saved before the "-2" mapping
     * below, so the field keeps "-2" and each later call maps it again.
     */
    public void loadOrders(int pageIndex,String account,String startTime,String endTime,String stateReal,String typeID,String stateName,String orderType,boolean reset){
        Log.e("777", "requestCertainPageToServer: " + pageIndex);
        if (reset){
            this.pageIndex = 0;
            // The parameter shadows the field, so both must be zeroed for the request itself to
            // ask for page 0.
            pageIndex = 0;
            orders.clear();
            adapter.notifyDataSetChanged();
            // A new query may have pages again after an earlier one ran out.
            adapter.setEnableLoadMore(true);
        }
        this.account = account;
        this.startTime = startTime;
        this.endTime = endTime;
        this.stateReal = stateReal;
        this.typeId = typeID;
        this.stateName = stateName;
        this.orderType = orderType;

        // A stateReal of "-2" is sent as an empty string, so StateReal goes out empty instead of
        // as the encoding of "-2".
        if("-2".equals(stateReal)){
            stateReal = "";
        }

        Map params = new HashMap<String, String>();
        try {
            // Every value except OpenId is sent as Base64 of its UTF-8 bytes. State is fixed at
            // "-1" and PageSize at 7 for this list.
            params.put("State", Base64.encodeToString("-1".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageSize", Base64.encodeToString("7".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageIndex", Base64.encodeToString((pageIndex+"").getBytes("UTF-8"), Base64.DEFAULT));
            params.put("Account", Base64.encodeToString(account.getBytes("UTF-8"), Base64.DEFAULT));
            params.put("StartTime", Base64.encodeToString(startTime.getBytes("UTF-8"), Base64.DEFAULT));
            params.put("EndTime", Base64.encodeToString(endTime.getBytes("UTF-8"), Base64.DEFAULT));
            params.put("StateReal", Base64.encodeToString(stateReal.getBytes("UTF-8"), Base64.DEFAULT));
            params.put("TypeId", Base64.encodeToString(typeID.getBytes("UTF-8"), Base64.DEFAULT));
            // The filter's province and city arrive in stateName and orderType ("All" = no limit).
            params.put("Provinceid", Base64.encodeToString(stateName.getBytes("UTF-8"), Base64.DEFAULT));
            params.put("Cityid", Base64.encodeToString(orderType.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // OpenId is read from shared preferences and sent as stored, without Base64.
        params.put("OpenId", SharedPrefsHelper.getString2(context,"login_userinfo",""));

        VolleyRequestManager.postString(ApiUrls.workOrderListUrl, AftermarketWorkOrderActivity.class.getSimpleName(), true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                // Step back so the next load-more, which pre-increments, asks for the failed page
                // again: a failed page 2 leaves pageIndex at 1, and the retry requests 2.
                if (AllOrderFragment.this.pageIndex > 0) {
                    AllOrderFragment.this.pageIndex--;
                }
                // The view may be gone when the response arrives, and unbind nulls refresh, so
                // stop before touching any view.
                if (refresh == null) {
                    return;
                }
                Toast.makeText(context,"网络错误，请检查网络", Toast.LENGTH_LONG).show();
                adapter.loadMoreFail();
                refresh.finishRefreshing();
            }

            @Override
            public void requestSuccess(String response) {
                if (refresh == null) {
                    return;
                }
                ParsedResponse result = ResponseParser.parseMessage(response);
                if("OK".equals(result.getCode())){
                    // An empty or "[]" payload means there are no more pages. Load-more stays off
                    // until a refresh or a reset turns it back on.
                    if("".equals(result.getData())||"[]".equals(result.getData())){
                        adapter.loadMoreEnd();
                        adapter.setEnableLoadMore(false);
                    }else{
                        List<MainOrder> orderList = JsonUtils.parseList(result.getData(),MainOrder.class);
                        orders.addAll(orderList);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // For paging, a non-OK code is handled like a network failure, so the same
                    // page is asked for again.
                    if (AllOrderFragment.this.pageIndex > 0) {
                        AllOrderFragment.this.pageIndex--;
                    }
                    Toast.makeText(context,"服务器返回错误", Toast.LENGTH_LONG).show();
                }
                // Every path that gets past the null guard stops both indicators here: success,
                // empty page or server error.
                refresh.finishRefreshing();
                adapter.loadMoreComplete();
            }
        });
    }
    @Override
    protected void initView(View view) {
        adapter = new ProgressAdapter2(R.layout.item_listview_progress,orders);
        lazyFragmentRv.setLayoutManager(new LinearLayoutManager(context));
        lazyFragmentRv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pre-increment: from page 0 this requests page 1, using the filter last stored by
                // loadOrders.
                loadOrders(++pageIndex,account,startTime,endTime,stateReal,typeId,stateName,orderType,false);
            }
        },lazyFragmentRv);
        adapter.setEnableLoadMore(true);
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //请求网络刷新数据
                orders.clear();
                adapter.notifyDataSetChanged();
                // Turn load-more back on, since an earlier empty page may have switched it off,
                // then restart from page 0 with the stored filter.
                adapter.setEnableLoadMore(true);
                pageIndex = 0;
                loadOrders(pageIndex,account,startTime,endTime,stateReal,typeId,stateName,orderType,false);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MainOrder mainOrder = orders.get(position);
                Intent intent = new Intent();
                intent.setClass(context,WorkOrderDetailActivity.class);
                intent.putExtra("MainOrder",mainOrder);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which the request callbacks test before they use
        // refresh.
        ButterKnife.unbind(this);
    }
}
