/*
 * Shows a station's staff work records in two tabs, full-time (mode 0, WorkType "0") and part-time
 * (mode 1, WorkType "1"), and lets the user edit and submit the hours. onCreate builds the views,
 * binds clicks and calls loadPartTimers, which posts the station account and work type;
 * populateList turns the returned JSON array into the shared partTimers list that the adapter
 * displays. The edit label switches the adapter into an editable state, and the commit button then
 * confirms and posts every row's entered hours as a Base64 JSON array, reloading the list on
 * success. Network callbacks report back through the Handler's message codes, which close the
 * loading dialog, clear the requesting flag, show messages or leave edit mode.
 */
package com.example.diyiproject.activity.stationmaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.PartTimeAdapter;
import com.example.diyiproject.bean.PartTimeBean;
import com.example.diyiproject.bean.PartTimerBean;
import com.example.diyiproject.model.ApiResponse;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兼职管理1
 */
public class PartTimerTimeActivity extends Activity implements View.OnClickListener{
    private LinearLayout fullSelectLayout;
    private LinearLayout partSelectLayout;
    private TextView partNameList;
    private TextView fullNameList;
    private ImageView partIcon;
    private ImageView fullIcon;
    private View partLine;
    private View fullLine;
    /**
     * Set while a submit is in progress so the commit button cannot start a second one; cleared by
     * the Handler cases, the dialog's cancel button and error callbacks.
     */
    private boolean requesting = false;
    private LoadingDialog loadingDialog;
    private ListView partTimeList;
    private ImageView backIcon;
    private TextView editLabel;
    private Button commitButton;
    /**
     * True while the list is editable; it gates submitting and blocks tab switches through
     * showUnsavedDialog.
     */
    private boolean editing = false;
    private PartTimeAdapter adapter;
    /**
     * 0 is the full-time tab and 1 the part-time tab; it is passed to each new PartTimeAdapter,
     * which is recreated on a tab switch.
     */
    private int mode = 0;
    private String openId;
    private String stationAccount;
    /**
     * Holds the Base64 form of "0" or "1", ready to be sent as the WorkType parameter.
     */
    private String workType;
    private TextView selectName;
    private TextView selectTime;
    private TextView selectTimeSub;
    private TextView selectLabel;
    /**
     * Shared by every adapter this screen creates; populateList and a successful submit clear it
     * in place so the adapters see the new rows.
     */
    private ArrayList<PartTimerBean> partTimers = new ArrayList<PartTimerBean>();

    /**
     * Every case except 8 dismisses the loading dialog and resets requesting, so any outcome of a
     * request unlocks the screen again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    //加载完成 退出加载框
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    requesting = false;
                    break;
                case 2:
                    //解析json数据失败
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    requesting = false;
                    Toast.makeText(PartTimerTimeActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    requesting = false;
                    Toast.makeText(PartTimerTimeActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    requesting = false;
                    Toast.makeText(PartTimerTimeActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    requesting = false;
                    Toast.makeText(PartTimerTimeActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    requesting = false;
                    Toast.makeText(PartTimerTimeActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    //跳转到登录界面
                    ActivityNavigator.startNewTaskActivity(PartTimerTimeActivity.this, LoginActivity.class);
                    break;
                // Sent after a successful submit to drop edit mode the same way the "取消" label
                // does, before the list is reloaded.
                case 8:
                    requesting = false;
                    editLabel.setText("编辑");
                    if (adapter != null) {
                        adapter.setEditable(false);
                        commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                        editing = false;
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * initViews must run before loadPartTimers, since loading uses loadingDialog, workType and the
     * adapter that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_timer_time);
        initViews();
        bindClickListeners();
        loadPartTimers();
    }

    private void initViews() {
        partNameList = ((TextView) findViewById(R.id.tv_part_name_list));
        fullNameList = ((TextView) findViewById(R.id.tv_full_name_list));
        fullLine = findViewById(R.id.v_full_line);
        partLine = findViewById(R.id.v_part_line);
        // The screen opens on the full-time tab, so only the full-time underline is shown.
        partLine.setVisibility(View.INVISIBLE);
        partIcon = ((ImageView) findViewById(R.id.iv_part_icon));
        fullIcon = ((ImageView) findViewById(R.id.iv_full_icon));
        partSelectLayout = ((LinearLayout) findViewById(R.id.ll_part_select));
        fullSelectLayout = ((LinearLayout) findViewById(R.id.ll_full_select));
        selectLabel = ((TextView) findViewById(R.id.tv_select));
        selectTimeSub = ((TextView) findViewById(R.id.tv_select_time_sub));
        selectTime = ((TextView) findViewById(R.id.tv_select_time));
        selectName = ((TextView) findViewById(R.id.tv_select_name));
        commitButton = ((Button) findViewById(R.id.btn_commit));
        loadingDialog = new LoadingDialog(PartTimerTimeActivity.this);
        backIcon = ((ImageView) findViewById(R.id.iv_back));
        editLabel = ((TextView) findViewById(R.id.tv_edit));

        partTimeList = ((ListView) findViewById(R.id.lv_part_time_list));
        adapter = new PartTimeAdapter(PartTimerTimeActivity.this, partTimers, mode);
        partTimeList.setAdapter(adapter);
        try {
            // Base64.DEFAULT ends the output with a line break, so the WorkType value sent to the
            // server carries a trailing newline.
            workType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void bindClickListeners() {
        backIcon.setOnClickListener(this);
        editLabel.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        partSelectLayout.setOnClickListener(this);
        fullSelectLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Submitting only happens in edit mode and when no other submit is running; requesting
            // is set here and stays set until the dialog or the request finishes.
            case R.id.btn_commit:
                if (!requesting) {
                    if (editing) {
                        requesting = true;
                        adapter.selectedPosition = -1;
                        confirmSubmit();
                    }
                }
                break;
            // Toggles edit mode: the label text, the adapter's editable flag and the commit button
            // background are switched together, and notifyDataSetChanged redraws the rows in the
            // new state.
            case R.id.tv_edit:
                if (editing) {
                    editLabel.setText("编辑");
                    if (adapter != null) {
                        adapter.setEditable(false);
                        commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape_press));
                        editing = false;
                        requesting = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    editLabel.setText("取消");
                    if (adapter != null) {
                        adapter.setEditable(true);
                        commitButton.setBackground(getResources().getDrawable(R.drawable.btn_cornel_shape));
                        editing = true;
                        requesting = false;
                        adapter.notifyDataSetChanged();
                    }
                }

                break;
            // While editing, switching tabs is refused so unsubmitted entries are not lost when
            // the list is reloaded for the other tab.
            case R.id.ll_full_select:
                if (editing) {
                    showUnsavedDialog();
                } else {
                    mode = 0;
                    partLine.setVisibility(View.INVISIBLE);
                    fullLine.setVisibility(View.VISIBLE);
                    partNameList.setTextColor(Color.parseColor("#8493A8"));
                    fullNameList.setTextColor(Color.parseColor("#4E8BED"));
                    partIcon.setImageResource(R.drawable.part_people);
                    fullIcon.setImageResource(R.drawable.full_people_light);
                    selectName.setText("全职姓名");
                    selectTimeSub.setText("打卡");
                    selectTime.setText("打卡状态");
                    selectLabel.setText("全职打卡");
                    workType = "0";
                    // A new adapter is built because the mode is only given at construction; it
                    // still wraps the same partTimers list.
                    adapter = new PartTimeAdapter(PartTimerTimeActivity.this, partTimers, mode);
                    partTimeList.setAdapter(adapter);
                    try {
                        // workType is first set to the plain digit and then replaced by its Base64
                        // form, which is what loadPartTimers sends.
                        workType = Base64.encodeToString(workType.getBytes("UTF-8"), Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    loadPartTimers();
                }

                break;
            case R.id.ll_part_select:
                if (editing) {
                    showUnsavedDialog();
                } else {
                    // Mirrors the full-time branch with the highlight, labels and WorkType swapped
                    // to the part-time values.
                    mode = 1;
                    partLine.setVisibility(View.VISIBLE);
                    fullLine.setVisibility(View.INVISIBLE);
                    partNameList.setTextColor(Color.parseColor("#4E8BED"));
                    fullNameList.setTextColor(Color.parseColor("#8493A8"));
                    partIcon.setImageResource(R.drawable.part_people_light);
                    fullIcon.setImageResource(R.drawable.full_people);
                    selectName.setText("兼职姓名");
                    selectTimeSub.setText("待提交时间");
                    selectTime.setText("当前兼职时间");
                    selectLabel.setText("兼职时间");
                    workType = "1";
                    adapter = new PartTimeAdapter(PartTimerTimeActivity.this, partTimers, mode);
                    partTimeList.setAdapter(adapter);
                    try {
                        workType = Base64.encodeToString(workType.getBytes("UTF-8"), Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    loadPartTimers();
                }
                break;
        }
    }

    /**
     * 弹出对话框确认是否提交 *
     */
    private void confirmSubmit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(PartTimerTimeActivity.this);
        builder.setCancelable(false);
        builder.setTitle("确定提交数据吗？");

        // Builds the payload by hand: each row with non-empty hours adds a JSON object of phone
        // and formatted hours followed by a comma, and rows with null or empty hours are left out.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String data;
                String postjson = "[";
                Gson gson = new Gson();
                for (int i = 0; i < partTimers.size(); i++) {
                    String nows = null;
                    if (!("".equals(partTimers.get(i).getAdd()))) {
                        if (partTimers.get(i).getAdd() == null) {

                        } else {
                            if (!("".equals(partTimers.get(i).getAdd()))) {
                                // Rounds to one decimal using the default locale, e.g. "2" gives
                                // "2.0" and "3.14" gives "3.1". A non-numeric value stops the
                                // submit and shows a message.
                                String text;
                                try {
                                    text = String.format("%.1f", Double.valueOf(Double.valueOf(partTimers.get(i).getAdd())));
                                } catch (NumberFormatException e) {
                                    requesting = false;
                                    Toast.makeText(PartTimerTimeActivity.this, "时间格式不正确", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                nows = text;
                            }
                            // Only the phone (EmployeeId) and the formatted hours are sent; name
                            // and sex stay local.
                            PartTimeBean back = new PartTimeBean(
                                    partTimers.get(i).getTel(), nows);
                            String postedStr = gson.toJson(back);
                            postjson = postjson + postedStr + ",";
                        }

                    }


                }
                // Any appended object leaves a trailing comma, so one character is cut before
                // closing the array. Example: objects A and B give "[A,B," then "[A,B" then
                // "[A,B]"; with no rows to send the payload is "[]".
                if (postjson.contains(",")) {
                    postjson = postjson.substring(0, postjson.length() - 1);
                }
                postjson = postjson + "]";
                data = postjson;

                Map<String, String> params = new HashMap<>();
                params.put("OpenId", openId);
                try {
                    // The whole JSON array is sent Base64-encoded as PartData next to the raw
                    // OpenId.
                    params.put("PartData", Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VolleyRequestManager.postString(
                        ApiUrls.editPartTimeUrl,
                        "PartTimerTimeActivity",
                        true,
                        params,
                        new StringRequestListener() {
                            @Override
                            public void requestError(VolleyError volleyError) {
                                requesting = false;
                                handler.sendEmptyMessageDelayed(3, 1000);
                            }

                            @Override
                            public void requestSuccess(String response) {
                                if (response.equals("")) {
                                    handler.sendEmptyMessageDelayed(4, 1000);
                                }
                                ApiResponse apiResponse = ResponseParser.parseResult(response);
                                String status = apiResponse.getStatus();
                                String state = apiResponse.getErrorCode();
                                String msg = apiResponse.getData();
                                // A submit counts as successful only when the status is "OK" and
                                // the error code is empty; the list is then cleared and fetched
                                // again so it shows the stored hours.
                                if ("OK".equals(status) && "".equals(state)) {
                                    handler.sendEmptyMessage(8);
                                    adapter.selectedPosition = -2;
                                    partTimers.clear();
                                    //再次请求
                                    loadPartTimers();
                                } else if ("A00003".equals(state)) {
                                    handler.sendEmptyMessageDelayed(6, 500);
                                } else {
                                    // Any other error code unlocks submitting and shows the
                                    // generic fetch failure message after one second.
                                    requesting = false;
                                    Message msg2 = new Message();
                                    msg2.what = 5;
                                    msg2.obj = state;
                                    handler.sendMessageDelayed(msg2, 1000);
                                }
                            }
                        });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling clears requesting so the commit button works again; edit mode and
                // entered values stay as they were.
                requesting = false;
            }
        }).show();
    }

    /**
     * Only informs the user; the dialog cannot be dismissed by tapping outside, and its button
     * does nothing else, so the user must still submit or cancel editing.
     */
    private void showUnsavedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(PartTimerTimeActivity.this);
        builder.setCancelable(false);
        builder.setTitle("您还没提交数据或者没有取消编辑，请先提交或者取消");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Fetches the rows for the current workType and passes them to populateList; it is called on
     * start, on each tab switch and after a successful submit.
     */
    private void loadPartTimers() {
        // The dialog is shown only if it is not already up, since a reload after submit can start
        // while it is still visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // OpenId and the station account are read from preferences on every load; the OpenId is
        // sent as stored, while the account is Base64-encoded like workType.
        openId = SharedPrefsHelper.getString2(
                PartTimerTimeActivity.this, "login_userinfo", "");
        // If the station account is missing, the empty default is encoded, so the parameter is
        // still sent.
        try {
            stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(
                    PartTimerTimeActivity.this, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("OpenId", openId);
        params.put("StationAccount", stationAccount);
        params.put("WorkType", workType);
        VolleyRequestManager.postString(
                ApiUrls.workHoursUrl,
                "PartTimerTimeActivity",
                true,
                params,
                new StringRequestListener() {
                    @Override
                    public void requestError(VolleyError volleyError) {
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                    @Override
                    public void requestSuccess(String response) {
                        // This path uses parseMessage and only the code field, while the submit
                        // path uses parseResult with status and error code.
                        ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                        String status = parsedResponse.getCode();
                        String message = parsedResponse.getData();
                        if ("OK".equals(status)) {
                            populateList(message);
                        } else if ("A00003".equals(status)) {
                            handler.sendEmptyMessageDelayed(6, 500);
                        } else {
                            //没有数据
                            handler.sendEmptyMessage(4);
                        }
                    }
                });
    }

    /**
     * Replaces the list contents with one PartTimerBean per element of the JSON array, reading
     * Name, EmployeeId, Sex and Hours.
     */
    private void populateList(String jsonData) {
        partTimers.clear();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString returns an empty string for an absent key, so a missing field ends up
                // as "" in the bean.
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                //工号(就是电话号码)
                String tel;
                //姓名
                String name;
                //性别
                String sex;

                String add;

                if (jsonObject.optString("Name") == null) {
                    name = "";
                } else {
                    name = jsonObject.optString("Name");
                }
                if (jsonObject.optString("EmployeeId") == null) {
                    tel = "";
                } else {
                    tel = jsonObject.optString("EmployeeId");
                }
                if (jsonObject.optString("Sex") == null) {
                    sex = "";
                } else {
                    sex = jsonObject.optString("Sex");
                }
                // Hours becomes the bean's add value, which is what confirmSubmit later formats
                // and sends back.
                if (jsonObject.optString("Hours") == null) {
                    add = "";
                } else {
                    add = jsonObject.optString("Hours");
                }
                PartTimerBean partTimerBean = new PartTimerBean(sex,
                        tel, name, add);
                partTimers.add(partTimerBean);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // sendEmptyMessageAtTime takes an absolute uptime in milliseconds; 500 ms after boot has
        // already passed, so the dismissal message is handled right away.
        handler.sendEmptyMessageAtTime(200, 500);
        // The adapter holds the same list, so a redraw is enough to show the new rows without
        // rebuilding it.
        adapter.notifyDataSetChanged();
    }

}
