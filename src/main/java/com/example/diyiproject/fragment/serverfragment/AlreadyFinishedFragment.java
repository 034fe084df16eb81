/*
 * Shows the work orders with state "2", five per page, fetched by POST from the work-order list
 * URL. A bottom loader fetches further pages, pull-to-refresh starts over, and tapping an item
 * opens the detail screen. BaseFragment runs initView, which builds the adapter and listeners,
 * before loadData requests page 0. Here pageIndex records the last page that returned rows:
 * requestPage keeps the page it asked for and writes it to the field only on a non-empty success,
 * so a failed request needs no rollback.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.diyiproject.R;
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

public class AlreadyFinishedFragment extends BaseFragment {



    @Bind(R.id.lazy_fragment_rv)
    RecyclerView lazyFragmentRv;
    @Bind(R.id.refresh)
    TwinklingRefreshLayout refresh;

    private List<MainOrder> orders = new ArrayList<MainOrder>();
    /**
     * Last page that returned rows; a failed or empty response leaves it unchanged.
     */
    private int pageIndex = 0;
    private BaseQuickAdapter<MainOrder,BaseViewHolder>adapter;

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
                // The next page is requested and the page number advances only once it arrives:
                // after page 0, the next load-more asks for page 1.
                requestPage(pageIndex + 1);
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
                // Reset before the request so that the next load-more after a refresh asks for
                // page 1.
                pageIndex = 0;
                requestPage(pageIndex);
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
    /**
     * pageIndex is final so the callback knows which page this response answers; it shadows the
     * field of the same name.
     */
    private void requestPage(final int pageIndex){
        Log.e("555", "al+requestCertainPageToServer: " + pageIndex);
        Map params = new HashMap<String, String>();
        try {
            // State "2" and PageSize 5 are fixed. Each value is Base64 of its UTF-8 bytes, while
            // OpenId below is sent as stored.
            params.put("State", Base64.encodeToString("2".getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageIndex", Base64.encodeToString((pageIndex+"").getBytes("UTF-8"), Base64.DEFAULT));
            params.put("PageSize", Base64.encodeToString("5".getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("OpenId", SharedPrefsHelper.getString2(context,"login_userinfo",""));

        // The second argument is the hosting activity's class name, so getActivity() must be
        // non-null when this runs or getClass throws.
        VolleyRequestManager.postString(ApiUrls.workOrderListUrl, getActivity().getClass().getSimpleName(), true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                // The field was never advanced, so a retried load-more asks for the same page:
                // after page 1 has loaded, a failed page 2 is requested as 2 again.
                adapter.loadMoreFail();
                if (refresh != null) {
                    refresh.finishRefreshing();
                }
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse result = ResponseParser.parseMessage(response);
                if("OK".equals(result.getCode())){
                    // An empty or "[]" payload ends paging and leaves pageIndex where it was.
                    if("".equals(result.getData())||"[]".equals(result.getData())){
                        adapter.loadMoreEnd();
                    }else{
                        List<MainOrder> orderList = JsonUtils.parseList(result.getData(),MainOrder.class);
                        // addData appends the new rows after the ones already shown.
                        adapter.addData(orderList);
                        // Record the page only now: with the field at 1, a successful page 2 sets
                        // it to 2, so the next load-more asks for 3.
                        AlreadyFinishedFragment.this.pageIndex = pageIndex;
                        adapter.loadMoreComplete();
                    }
                }else{
                    adapter.loadMoreFail();
                }
                // refresh is null once the view is unbound; a late response then skips the refresh
                // animation.
                if (refresh != null) {
                    refresh.finishRefreshing();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
