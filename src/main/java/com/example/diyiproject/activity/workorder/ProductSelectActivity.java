/*
 * Two-level picker: the main list shows product types and the child list shows the questions of
 * the selected type. onCreate builds adapters over the products and questions lists, then
 * requestProducts loads the types under a non-cancellable loading dialog. parseProducts selects
 * the first type and calls requestQuestions, which refills questions. Tapping a type moves the
 * selection and requests its questions; tapping a question opens QuestionActivity with that
 * question's id. The adapters hold these same list objects, so the parse methods change them in
 * place and then notify.
 */
package com.example.diyiproject.activity.workorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.adapter.ProductAdapter;
import com.example.diyiproject.adapter.ProductNameAdapter;
import com.example.diyiproject.bean.ProductBean;
import com.example.diyiproject.bean.QuestionBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.util.ActivityLifecycleUtil;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品选择界面
 */
public class ProductSelectActivity extends AppCompatActivity {
    private ListView mainListView, childListView;//主列表，子列表
    /**
     * Backing list of productAdapter; it has to stay the same object, because the adapter was
     * built with it.
     */
    private ArrayList<ProductBean> products;
    /**
     * Backing list of questionAdapter; it is cleared before each question request and again before
     * each parse.
     */
    private ArrayList<QuestionBean> questions;
    private ProductAdapter productAdapter;
    private ProductNameAdapter questionAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Id of the selected type; the question reply compares against it to drop replies for an
     * earlier selection.
     */
    private int typeId;
    private String openId;

    /**
     * The lists are created here so that they exist before initViews hands them to the adapters.
     */
    public ProductSelectActivity() {
        products = new ArrayList<>();
        questions = new ArrayList<>();
    }

    //解析结果
    private void parseProducts(String msg) {
        try {
            JSONArray array = new JSONArray(msg);

            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                String typeName = product.optString("Name") == null ?
                        "" : product.optString("Name");
                int typeId = product.optInt("Id");
                ProductBean productBean = new ProductBean(typeName, typeId, false);
                products.add(productBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Notified even when parsing failed midway, so any types read before the error are shown.
        productAdapter.notifyDataSetChanged();//刷新列表
        // Selects the first type and loads its questions, so when any types exist one is selected
        // without a tap.
        if (products.size() > 0) {//如果有数据，就选择第一个
            products.get(0).setSelect(true);
            typeId = products.get(0).getId();//知道当前的typeId
            requestQuestions();
        }
    }

    //解析结果
    private void parseQuestions(String msg) {
        // Clearing here means a reply replaces the list instead of adding to it.
        questions.clear();
        try {
            JSONArray array = new JSONArray(msg);
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                String typeName = product.optString("Name") == null ?
                        "" : product.optString("Name");
                int typeId = product.optInt("Id");
                QuestionBean questionBean = new QuestionBean(typeName, typeId);
                questions.add(questionBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The child list redraws from the refilled questions list.
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * 向服务器请求查询产品数据
     */
    private void requestProducts() {
        // Both callbacks dismiss the dialog, so it does not stay up after a failure.
        loadingDialog.show();//网络请求前显示链接进度条对话框
        Map<String, String> params = new HashMap<>();
        try {
            params.put("OpenId", openId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleyRequestManager.postString(ApiUrls.workOrderQuestionTypesUrl, "ProductSelectActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                if (loadingDialog.isShowing()) {//如果显示就关闭
                    loadingDialog.dismiss();
                }
                Toast.makeText(ProductSelectActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse of = ResponseParser.parseMessage(response);
                String result = of.getCode();
                String message = of.getData();
                if ("OK".equals(result)) {
                    if (!message.equals("") &&
                            message.length() > 2) {
                        parseProducts(message);
                    } else {
                        Toast.makeText(ProductSelectActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ErrorToast.showErrorToast(result, ProductSelectActivity.this);
                }
                // Runs after every success outcome (parsed data, no data, or an error code), so
                // the dialog always closes.
                if (loadingDialog.isShowing()) {//如果显示就关闭
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 请求查询问题列表
     */
    private void requestQuestions() {
        // The previous type's questions are dropped before the new request is sent.
        questions.clear();//清除旧数据
        // Captures the type id at send time; the reply is parsed only if typeId still equals it.
        // Example: tap type 3 then type 5; if the reply for 3 arrives last, 3 != 5 and that reply
        // is ignored, so the list keeps type 5's questions.
        final int requestedTypeId = typeId;
        Map<String, String> params = new HashMap<>();
        try {
            params.put("OpenId", openId);
            // TypeId is sent as Base64 of the id's decimal text, encoded as UTF-8.
            String encodetypeId = Base64.encodeToString(("" + typeId).getBytes("UTF-8"), Base64.DEFAULT);
            params.put("TypeId", encodetypeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the product request, this one shows no loading dialog.
        VolleyRequestManager.postString(ApiUrls.workOrderQuestionsByTypeUrl, "ProductSelectActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {

                Toast.makeText(ProductSelectActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse of = ResponseParser.parseMessage(response);
                String result = of.getCode();
                String message = of.getData();
                if ("OK".equals(result)) {
                    if (!message.equals("") &&
                            message.length() > 2) {
                        // Stale replies from an earlier selection are skipped here.
                        if (requestedTypeId == typeId) {//只处理当前类型的结果
                            parseQuestions(message);
                        }
                    } else {
                        Toast.makeText(ProductSelectActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ErrorToast.showErrorToast(result, ProductSelectActivity.this);
                }
            }
        });
    }



    //初始化布局,参数
    private void initViews() {
        //设置对话框不可撤销
        loadingDialog = new LoadingDialog(ProductSelectActivity.this);
        // The user cannot dismiss the dialog, so it closes only through the callbacks or
        // onDestroy.
        loadingDialog.setCancelable(false);//设置点击任何地方是否可以撤销对话框
        childListView = (ListView) findViewById(R.id.lv_child);
        mainListView = (ListView) findViewById(R.id.lv_main);
        // Both adapters receive the field lists themselves, which is why the parse methods never
        // replace those lists.
        productAdapter = new ProductAdapter(this, products);
        questionAdapter = new ProductNameAdapter(this, questions);
        mainListView.setAdapter(productAdapter);
        childListView.setAdapter(questionAdapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 监听事件
     */
    private void setListeners() {
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //上级菜单被点击后，将之前的选中状态改变，通知刷新
                products.get(position).setSelect(true);
                // The index reported by the adapter is range-checked before its select flag is
                // cleared.
                if (productAdapter.getSelectedIndex() < products.size()) {
                    products.get(productAdapter.getSelectedIndex()).setSelect(false);
                }
                productAdapter.notifyDataSetChanged();//通知刷新
                // Updating typeId before the request means any reply for the previous type fails
                // the check in requestQuestions.
                typeId = products.get(position).getId();//知道当前的typeId

                //将子列表填入数据
                requestQuestions();
            }
        });

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //打开问题详情，传入点击项的id
                ActivityNavigator.startActivityWithIntExtra(ProductSelectActivity.this, QuestionActivity.class, questions.get(position).getId());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_select);
        openId = SharedPrefsHelper.getString2(ProductSelectActivity.this, "login_userinfo", "");
        initViews();
        requestProducts();
        setListeners();
        ActivityLifecycleUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ActivityLifecycleUtil.removeActivity(this);
    }
}
