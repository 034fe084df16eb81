/*
 * Shows one category of the user's OA task list, filtered by a search keyword, paging results from
 * the task list endpoint into a pull-to-refresh list. onCreate reads the category and the first
 * keyword from the launching intent and sets the title; initViews then wires the adapter and
 * refresh callbacks and makes the first request. loadData fetches every page: the refresh gesture,
 * the search icon and a broadcast receiver all restart at page 0, while load-more continues from
 * pageIndex. Results build up in items, which the adapter displays, and tapping a row opens
 * OAInfoActivity with that task's id.
 */
package com.example.diyiproject.activity.oapackage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OASearchResultActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Zero-based page to request next; it advances only after a full page arrives, so a short page
     * leaves it at the last page fetched.
     */
    private int pageIndex = 0;
    /**
     * Backing list for the adapter; it stays null until initViews runs, and loadData checks for
     * that.
     */
    private List<OAMainItemBean>items;
    private OAMainAdapter adapter;

    private int type = 0;//0指派给我，1由我发起，2抄送给我
    /**
     * Search text sent as the LikeName header; it comes from the intent's "content" extra and is
     * replaced on each non-empty search.
     */
    private String keyword;
    private SearchResultReceiver receiver;

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.oa_edittext)
    EditText oaEdittext;
    @Bind(R.id.oa_search)
    ImageView oaSearch;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.refresh)
    TwinklingRefreshLayout oaRefresh;

    /**
     * Must run after ButterKnife.bind because it uses listview and oaRefresh; it ends by fetching
     * the first page.
     */
    private void initViews(){
        items=new ArrayList<>();
        // items is handed to the adapter here; later loads change this list in place and then call
        // notifyDataSetChanged.
        adapter=new OAMainAdapter(items,this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        oaRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-down drops the paging position and reloads from the first page.
                pageIndex=0;
                loadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Passing any argument tells loadData to keep pageIndex, so the next page is
                // requested; the boolean's value is never read.
                loadData(true);
            }
        });
        SinaRefreshView header=new SinaRefreshView(this);
        header.setArrowResource(R.drawable.arrowrefrash);
        header.setTextColor(0xff745d5c);
        oaRefresh.setHeaderView(header);

        loadData();
    }

    /**
     * With no arguments it starts over at page 0 and re-enables load-more; with any argument it
     * requests the current pageIndex and keeps the existing rows. It returns early if initViews
     * has not yet created items or the refresh layout is unbound.
     */
    public void loadData(boolean...b){
        if(items==null||oaRefresh==null){
            return;
        }
        if(b==null||b.length==0){
            pageIndex=0;
            oaRefresh.setEnableLoadmore(true);
        }
        HashMap<String,String>headers=new HashMap<>();
        // OpenId is sent unencoded while the other headers are Base64 strings from FormatUtils;
        // the page size is fixed at 12 and must match the full-page check in requestSuccess.
        headers.put("OpenId",SharedPrefsHelper.getString2(this,"login_userinfo",""));
        headers.put("Category", FormatUtils.encodeBase64(""+type));
        headers.put("PageIndex",FormatUtils.encodeBase64(""+pageIndex));
        headers.put("PageSize",FormatUtils.encodeBase64(""+12));
        headers.put("LikeName",FormatUtils.encodeBase64(keyword));
        VolleyRequestManager.postString(ApiUrls.taskListUrl, "OAFRAGMENT", true, headers, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                // Both indicators stop on error so no spinner keeps running; items and pageIndex
                // are left as they were.
                oaRefresh.finishRefreshing();
                oaRefresh.finishLoadmore();
            }

            @Override
            public void requestSuccess(String requestString) {
                List<OAMainItemBean>list=new ArrayList<OAMainItemBean>();
                // The indicators stop before parsing, so a malformed body that throws
                // JSONException still ends the spinner.
                oaRefresh.finishRefreshing();
                oaRefresh.finishLoadmore();
                JSONObject object = null;
                try {
                    object = new JSONObject(requestString);
                    String message=object.optString("Message");
                    if("OK".equals(message)){
                        JSONObject result=object.optJSONObject("Result");
                        if(result!=null){
                            JSONArray jsonArray=result.getJSONArray("Data");
                            for(int i=0;i<jsonArray.length();i++){
                                list.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(),OAMainItemBean.class));
                            }
                            // pageIndex is read when the response arrives: 0 means a fresh load
                            // whose rows replace the list, otherwise the page is appended.
                            if(pageIndex==0){
                                items.clear();
                                items.addAll(list);
                            }else{
                                items.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                            // A full page of 12 means more may exist, so the next load-more asks
                            // for the following page, while a shorter page ends paging. Example:
                            // page 0 returns 12 rows and pageIndex becomes 1; page 1 returns 5,
                            // they are appended, and load-more stays off until the next fresh
                            // load.
                            if(jsonArray.length()==12){
                                pageIndex++;
                            }else{
                                oaRefresh.setEnableLoadmore(false);
                            }
                        }
                    }else{
                        // A Message other than OK is shown to the user and the list is left
                        // unchanged.
                        ErrorToast.showErrorToast(message,OASearchResultActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oasearch_result);
        ButterKnife.bind(this);
        // A missing "type" extra yields -1, which matches no title case below and is still sent as
        // the Category header.
        type=getIntent().getIntExtra("type",-1);
        keyword=getIntent().getStringExtra("content");
        switch (type){
            case 0:
                tvTitle.setText("指派给我");
                break;
            case 1:
                tvTitle.setText("由我发起");
                break;
            case 2:
                tvTitle.setText("抄送给我");
                break;
        }
        initViews();
        // A broadcast with this action reloads the first page with the current keyword;
        // registering here pairs with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.broadcastbestpractice.NOTIFICATION");
        receiver = new SearchResultReceiver();
        registerReceiver(receiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen, passing the tapped task's id converted to a string as the "id"
        // extra.
        if(items.size()>0&&items.size()>=position){
            Intent intent = new Intent(this, OAInfoActivity.class);
            intent.putExtra("id",""+items.get(position).getId());
            this.startActivity(intent);
        }
    }

    @OnClick({R.id.iv_back, R.id.oa_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.oa_search:
                // Blank or whitespace-only input is rejected with a prompt and sends no request;
                // otherwise the trimmed text becomes the keyword and results restart at page 0.
                String content=oaEdittext.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(this,"请输入搜索关键字",Toast.LENGTH_SHORT).show();
                    return;
                }
                keyword=content;
                loadData();
                break;
        }
    }
    /**
     * An inner class, so onReceive can call the enclosing activity's loadData.
     */
    class SearchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //更新UI
            loadData();
        }
    }
}
