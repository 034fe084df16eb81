/*
 * Shows the communication records of one work order. onCreate reads the value stored under
 * "login_userinfo" and the work order id from the intent's "key" extra, then requestCommunions
 * posts both to the server. On an "OK" reply whose data is longer than two characters,
 * parseCommunions turns the JSON array into CommuinionBean objects appended to communions.
 * groupByStep then splits that list into runs of consecutive records sharing a step number and
 * appends each run to stepGroups. Failures surface only as toasts.
 */
package com.example.diyiproject.activity.workorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.CommuinionBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommunionActivity extends AppCompatActivity {
    /**
     * Work order id from the "key" extra, or -1 when the extra is absent; it is sent Base64
     * encoded.
     */
    private int workOrderId;
    /**
     * Value read from shared prefs under "login_userinfo", sent as OpenId.
     */
    private String openId;
    private ListView communionListView;
    /**
     * Parsed records in server order; this code only appends to it, so a second parse would add to
     * the earlier records.
     */
    private ArrayList<CommuinionBean> communions = new ArrayList<>();
    /**
     * Step of the first record, used as the starting step for grouping.
     */
    private int currentStep;//当前的步骤
    private ArrayList<CommuinionBean> stepBeans = new ArrayList<>();
    private ArrayList<String> stepLabels = new ArrayList<>();
    /**
     * One list per run of consecutive records with equal step, in the order the runs appear.
     */
    private ArrayList<ArrayList<CommuinionBean>> stepGroups = new ArrayList<>();

    //解析数据
    private void parseCommunions(String msg) {
        // A JSON error ends the loop, but records parsed before it are kept and still grouped
        // below.
        try {
            JSONArray array = new JSONArray(msg);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int id = object.optInt("Id");
                int type = object.optInt("Type");
                int workOrderId = object.optInt("WorkOrderId");
                // optString yields "" for a missing key, so a record without Content gets an empty
                // string.
                String content = object.optString("Content") == null ?
                        "" : object.optString("Content");
                String createTime = object.optString("CreateTime") == null
                        ? "" : object.optString("CreateTime");
                String createId = object.optString("CreateId") == null ?
                        "" : object.optString("CreateId");
                // A missing Step becomes 0 through optInt.
                int step = object.optInt("Step");
                CommuinionBean communionBean = new CommuinionBean(id, type,
                        workOrderId, content, createTime, step, createId);
                communions.add(communionBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Grouping starts from the first record's step, so an empty list has to stop here.
        if (communions.isEmpty()) {
            return;
        }
        currentStep = communions.get(0).getStep();//当前第一条记录
        //按步骤分组
        groupByStep(communions, currentStep);
    }

    /**
     * 分步骤遍历处理list
     */
    private void groupByStep(ArrayList<CommuinionBean> list, int currentStep) {
        // The recursion ends when the remaining list is empty.
        if (list.size() > 0) {
            // Works on a copy so that removing from its head leaves the caller's list unchanged.
            ArrayList<CommuinionBean> other = new ArrayList<>();
            other.addAll(list);

            int tempStep = currentStep;//声明临时的步骤变量
            ArrayList<CommuinionBean> temList = new ArrayList<>();
            // Moves records from the head of other into temList while their step equals tempStep;
            // the first record with a different step sets tempStep to that step and ends the run.
            // Example: steps 1,1,2,1 give the groups [1,1], [2], [1], so equal steps that are not
            // adjacent form separate groups.
            while (true) {
                if (other.size() > 0) {
                    if (tempStep == other.get(0).getStep()) {
                        temList.add(other.get(0));
                        other.remove(0);
                    } else {
                        tempStep = other.get(0).getStep();//改变tempStep
                        break;
                    }
                } else {
                    break;
                }
            }

            // Each group holds at least one record, because on every call tempStep equals the step
            // of the head of other.
            stepGroups.add(temList);
            // One recursive call per group, so the depth equals the number of groups.
            groupByStep(other, tempStep);
        }
    }


    /**
     * 请求沟通信息数据
     */
    private void requestCommunions() {
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", openId);
        // The id is sent as Base64 of its decimal text.
        params.put("WorkOrderId", FormatUtils.encodeBase64("" + workOrderId));
        VolleyRequestManager.postString(ApiUrls.workOrderCommentDtUrl, "OrderCommunionActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                Toast.makeText(OrderCommunionActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse of = ResponseParser.parseMessage(response);
                String result = of.getCode();
                String message = of.getData();
                if ("OK".equals(result)) {
                    // Data that is empty or at most two characters, such as "[]", counts as no
                    // data.
                    if (!message.equals("") &&
                            message.length() > 2) {
                        parseCommunions(message);
                    } else {
                        Toast.makeText(OrderCommunionActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any code other than "OK" is handed to ErrorToast.
                    ErrorToast.showErrorToast(result, OrderCommunionActivity.this);
                }
            }
        });
    }



    /**
     * 初始化组件
     */
    private void initViews() {
        communionListView = (ListView) findViewById(R.id.lv_communion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_communion);
        openId = SharedPrefsHelper.getString2(OrderCommunionActivity.this, "login_userinfo", "");
        workOrderId = getIntent().getIntExtra("key", -1);
        initViews();
        // The records are requested once per creation of the activity.
        requestCommunions();
    }
}
