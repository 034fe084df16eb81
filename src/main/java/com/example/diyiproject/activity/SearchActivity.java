/*
 * Lets the user pick one of three lookup types, enter a keyword or tap a past one, and opens the
 * matching result screen with that keyword. onCreate reads the type from the launching intent,
 * initViews finds the views and wires the keyboard search action, and bindListeners attaches the
 * click handlers, which need those views to exist. The history list is shared with the adapter and
 * refilled from PhoneService on every resume; clearing it empties both the list and the
 * PhoneService store.
 */
package com.example.diyiproject.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.diyiproject.R;
import com.example.diyiproject.adapter.SearchHistoryAdapter;
import com.example.diyiproject.service.PhoneService;
import com.example.diyiproject.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener{

    private EditText searchInput;
    private ListView resultList;
    /**
     * This same list instance is handed to the adapter, so every change to it must be followed by
     * adapter.notifyDataSetChanged() for the ListView to show it.
     */
    private List<String> history=new ArrayList<String>();
    private SearchHistoryAdapter adapter;
    private TextView backView,selectView,cleanAllView;
    /**
     * 0 opens TrackingReceivePiecesActivity, 1 TrackingSendingPiecesActivity and 2
     * MessagePlatformActivity; the index also matches the dialog labels in showTypeDialog.
     */
    private int searchType;

    private void bindListeners() {
        backView.setOnClickListener(this);
        cleanAllView.setOnClickListener(this);
        selectView.setOnClickListener(this);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //用户点击之后，进入相应的查询界面进行搜索
                //把点击到的记录进行传递即可
                searchInput.setText(history.get(position));
                if(searchType == 0){//去往运单跟踪结果界面
                    ActivityNavigator.startActivityWithNum(SearchActivity.this,TrackingReceivePiecesActivity.class,history.get(position));
                }else if(1 == searchType){
                    ActivityNavigator.startActivityWithNum(SearchActivity.this,TrackingSendingPiecesActivity.class,history.get(position));
                }else{
                    //短信查询
                    ActivityNavigator.startActivityWithNum(SearchActivity.this,MessagePlatformActivity.class,history.get(position));
                }
            }
        });
    }

    private void initViews() {
        //adapting search types
        selectView = (TextView) findViewById(R.id.tv_select);
        if(searchType==0){
            selectView.setText("运单追踪");
        }else if(1 == searchType){
            selectView.setText("寄件查询");
        }else if(2 == searchType){
            selectView.setText("短信查询");
        }
        searchInput = (EditText) findViewById(R.id.et_search);
        resultList = (ListView) findViewById(R.id.lv_search);
        adapter = new SearchHistoryAdapter(history, this);
        resultList.setAdapter(adapter);
        backView = (TextView) findViewById(R.id.tv_back);
        cleanAllView = (TextView) findViewById(R.id.tv_clean_all);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // UNSPECIFIED is accepted as well, so keyboards that report no specific action on
                // Enter still trigger a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    //如果没有输入内容，提示
                    String searchKeyword = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(searchKeyword)) {
                        Toast.makeText(SearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        //保存查询入库
                        if(!searchKeyword.equals(PhoneService.findPhone(SearchActivity.this,searchKeyword))){
                            PhoneService.addPhone(SearchActivity.this,searchKeyword);
                        }
                        searchInput.setText("");
                        if(searchType == 0){//去往运单跟踪结果界面
                            ActivityNavigator.startActivityWithNum(SearchActivity.this,TrackingReceivePiecesActivity.class,searchKeyword);
                        }else if(1 == searchType){
                            ActivityNavigator.startActivityWithNum(SearchActivity.this,TrackingSendingPiecesActivity.class,searchKeyword);
                        }else if(2 == searchType){
                            //短信查询
                            ActivityNavigator.startActivityWithNum(SearchActivity.this,MessagePlatformActivity.class,searchKeyword);
                        }
                        // Returning true marks the action as handled; an empty keyword returns
                        // false, so the editor's default handling still runs.
                        result = true;
                    }
                }
                return result;
            }
        });
    }

    private void showTypeDialog() {
        // The order of these labels must match the searchType values, because the chosen index is
        // stored directly as searchType.
        final String[] items = {"运单追踪","寄件查询","短信查询"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择类型");
        builder.setIcon(R.mipmap.ic_launcher);
        // Each tap stores the index as the pending choice; the confirm button applies it to
        // searchType, dismisses the dialog and refreshes the label.
        final int[] checked = {0};
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                checked[0]=which;
            }
        });
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                searchType=checked[0];
                selectView.setText(items[searchType]);
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_select:
                // The dialog opens with item 0 checked; searchType changes only when a choice
                // is confirmed, so confirming without tapping an item matches the highlighted one.
                showTypeDialog();
                break;
            case R.id.tv_back:
                finish();
                break;
            // The in-memory list and the PhoneService store are both cleared, so the history stays
            // empty after the next onResume reloads it.
            case R.id.tv_clean_all:
                history.clear();
                PhoneService.clearPhones(this);
                adapter.notifyDataSetChanged();
                cleanAllView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //初始化查询类型
        this.searchType=getIntent().getIntExtra("key",0);
        // initViews must run before bindListeners, which sets listeners on views that initViews
        // assigns and would otherwise hit null fields.
        initViews();
        bindListeners();
        if(history.size()==0){
            cleanAllView.setVisibility(View.INVISIBLE);
        }else{
            cleanAllView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取到数据，赋值给history ，之后再adapter.notifyDataSetChanged();
        history.clear();
        if(PhoneService.getPhones(this).size()>0){
            List<String> phones= PhoneService.getPhones(this);
            history.addAll(phones);
            // newest search first
            java.util.Collections.reverse(history);
            adapter.notifyDataSetChanged();
        }
        adapter.notifyDataSetChanged();
        // history is only loaded here, so the clear-all button must be updated too
        cleanAllView.setVisibility(history.size()==0 ? View.INVISIBLE : View.VISIBLE);
    }
}
