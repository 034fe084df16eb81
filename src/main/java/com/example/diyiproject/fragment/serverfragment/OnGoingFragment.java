/*
 * Shows the work orders with state "1", five per page, from the work-order list URL. A bottom
 * loader fetches more pages, pull-to-refresh restarts at page 0, and tapping an item opens the
 * detail screen. BaseFragment calls initView, which builds the adapter and listeners, before
 * loadData requests page 0. pageIndex is advanced before each load-more request, and both the
 * network-error and the server-error callbacks step it back by one so the failed page is asked for
 * again. An empty page ends paging without stepping back.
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

public class OnGoingFragment extends BaseFragment {
    @Bind(R.id.refresh)
    TwinklingRefreshLayout refresh;
    @Bind(R.id.lazy_fragment_rv)
    RecyclerView lazyFragmentRv;

    private List<MainOrder> orders = new ArrayList<MainOrder>();
    /**
     * Page last requested, not last received; it can run one ahead while a request is in flight.
     */
    private int pageIndex = 0;
    private BaseQuickAdapter adapter;

    /**
     * The parameter shadows the field; the callbacks reach the field through OnGoingFragment.this.
     */
    private void requestPage(int pageIndex){
        Log.e("555", "on+requestCertainPageToServer: " + pageIndex);
        Map params = new HashMap<String, String>();
        try {
            // State "1" and PageSize 5 are fixed for this list. Each value is Base64 of its UTF-8
            // bytes, and OpenId is sent as stored.
            params.put("State", Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageIndex", Base64.encodeToString((pageIndex+"").getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageSize", Base64.encodeToString("5".getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("OpenId", SharedPrefsHelper.getString2(context,"login_userinfo",""));

        VolleyRequestManager.postString(ApiUrls.workOrderListUrl, AftermarketWorkOrderActivity.class.getSimpleName(), true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                Toast.makeText(context,"网络错误，请检查网络", Toast.LENGTH_LONG).show();
                adapter.loadMoreFail();
                // Step back so a retried load-more asks for the same page again.
                if (OnGoingFragment.this.pageIndex > 0){
                    OnGoingFragment.this.pageIndex--;
                }
                // refresh is null once the view is unbound, so a late response skips finishing the
                // refresh.
                if (refresh!=null){
                    refresh.finishRefreshing();
                }
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse result = ResponseParser.parseMessage(response);
                if("OK".equals(result.getCode())){
                    if("".equals(result.getData())||"[]".equals(result.getData())){
                        // An empty or "[]" payload ends paging, and pageIndex keeps the empty
                        // page's number.
                        adapter.loadMoreEnd();
                    }else{
                        List<MainOrder> orderList = JsonUtils.parseList(result.getData(),MainOrder.class);
                        // New rows are appended through the adapter after the ones already shown.
                        adapter.addData(orderList);
                        adapter.loadMoreComplete();
                    }
                }else{
                    // A non-OK code rolls back like a network error: a rejected page 3 leaves
                    // pageIndex at 2, so the retry asks for 3.
                    if (OnGoingFragment.this.pageIndex > 0){
                        OnGoingFragment.this.pageIndex--;
                    }
                    adapter.loadMoreFail();
                    Toast.makeText(context,"服务器返回数据错误", Toast.LENGTH_LONG).show();
                }
                if (refresh!=null){
                    refresh.finishRefreshing();
                }
            }
        });
    }
    @Override
    protected void loadData() {
        requestPage(0);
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

    @Override
    protected void initView(View view) {
        adapter = new ProgressAdapter2(R.layout.item_listview_progress,orders);
        lazyFragmentRv.setLayoutManager(new LinearLayoutManager(context));
        lazyFragmentRv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pre-increment: from page 0 this asks for page 1. The field moves even if the
                // request later fails, until a callback rolls it back.
                requestPage(++pageIndex);
            }
        },lazyFragmentRv);
        adapter.setEnableLoadMore(true);
        // Paging is left to the adapter's bottom loader; the refresh layout only handles
        // pull-down.
        refresh.setEnableLoadmore(false);
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //请求网络刷新数据
                orders.clear();
                adapter.notifyDataSetChanged();
                // Zeroing before the request means the next load-more after a refresh asks for
                // page 1.
                pageIndex = 0;
                requestPage(pageIndex);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped order is taken from orders by position and sent to the detail screen
                // as the "MainOrder" extra.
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
        // Unbinding nulls refresh, which the callbacks check before finishing a refresh.
        ButterKnife.unbind(this);
    }
}
