/*
 * Lets the user submit how a work order was handled: handler phone, solution type, estimated date
 * and remark. Taps on the date and solution fields open shared pickers that write the chosen value
 * back into the tapped TextView. Submitting validates the handler field, shows a blocking progress
 * dialog, Base64-encodes the values and posts them with Volley. The reply either shows an error,
 * shows the server's message, or confirms success and closes the screen. workOrderId, the solution
 * list and the dialog are filled in initData and initViews and used on later taps.
 */
package com.example.diyiproject.activity.workorder;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.BaseActivity;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.util.StringUtils;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理工单
 */
public class DealWorkOrderActivity extends BaseActivity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title_add)
    TextView tvTitleAdd;
    @Bind(R.id.re_title)
    RelativeLayout reTitle;
    @Bind(R.id.et_chuliren)
    EditText etChuliren;
    @Bind(R.id.textView5)
    TextView textView5;
    @Bind(R.id.textView)
    TextView textView;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.et_liuyan)
    EditText etLiuyan;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_solution)
    TextView tvSolution;

    /**
     * Created on the first showDatePicker call and reused after that.
     */
    private TimePickerView datePickerView;
    private OptionsPickerView<String> optionsPickerView;
    /**
     * Filled in initData; index 0 is the default shown in tvSolution.
     */
    private ArrayList<String> solutionTypes = new ArrayList<>();
    /**
     * Built in initViews, shown during submit, dismissed by either network callback or in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from the launching intent; 1 when the extra is absent.
     */
    private int workOrderId;

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示时间选择器
     */
    private void showDatePicker(final TextView textView) {
        // Closes any soft keyboard opened by an edit field before the picker appears.
        hideKeyboard(textView);
        if (datePickerView == null) {
            datePickerView = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
            datePickerView.setCancelable(false);
            datePickerView.setCyclic(true);
        }
        //时间选择后回调
        datePickerView.show();
        // The listener is set again on every call because the picker is shared, so it always
        // writes to the TextView passed this time.
        datePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                textView.setText(DateFormatter.formatDate(date));
            }
        });

    }

    private void showOptionsPicker(final TextView textView, final ArrayList<String> options) {
        hideKeyboard(textView);
        if (optionsPickerView == null) {
            optionsPickerView = new OptionsPickerView<>(this);
            optionsPickerView.setCyclic(true);
        }
        // The list is set on every call, so a different list can be passed without rebuilding the
        // picker.
        optionsPickerView.setPicker(options);
        optionsPickerView.setCancelable(false);
        optionsPickerView.show();
        optionsPickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the index in the first column; choosing the second entry of
                // solutionTypes gives index 1 and writes that entry.
                textView.setText(options.get(options1));
            }
        });
    }

    /**
     * 提交工单
     */
    private void submitWorkOrder() {
        String chuliren = etChuliren.getText().toString().trim();
        tvSolution.getText().toString().trim();
        etLiuyan.getText().toString().trim();

        // Both checks return before the dialog is shown, so invalid input sends no request.
        if (TextUtils.isEmpty(chuliren)) {
            showToast("处理人不可为空");
            return;
        }
        if (!StringUtils.isMobileNumber(chuliren)) {
            showToast("手机号不合法");
            return;
        }

        progressDialog.show();

        // OpenId is sent as stored; every other value is Base64-encoded first, e.g. workOrderId 42
        // becomes "42" and then its encoding.
        Map<String, String> map = new HashMap<>();
        map.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        map.put("WorkOrderId", FormatUtils.encodeBase64(workOrderId + ""));
        map.put("UserName", FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this, "login_name", "")));
        map.put("Phone", FormatUtils.encodeBase64(chuliren));
        // Sends the displayed texts, so the picked solution and date go as shown on screen.
        map.put("SolutionType", FormatUtils.encodeBase64(tvSolution.getText().toString()));
        map.put("EstimateTime", FormatUtils.encodeBase64(tvTime.getText().toString()));
        map.put("Remark", FormatUtils.encodeBase64(etLiuyan.getText().toString().trim()));

        VolleyRequestManager.postString(ApiUrls.processWorkOrderUrl, activityTag, true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                showToast("网络情况不太好，上传失败");
                // The dialog is not cancelable, so this dismiss is what unblocks the screen after
                // a failure.
                progressDialog.dismiss();
            }

            @Override
            public void requestSuccess(String result) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                progressDialog.dismiss();
                // Three outcomes: a code other than OK goes to ErrorToast, OK with any other data
                // shows that data, and only the exact success text closes the screen.
                if (!"OK".equals(parsedResponse.getCode())) {
                    ErrorToast.showErrorToast(parsedResponse.getCode(), DealWorkOrderActivity.this);
                } else if (!"操作成功".equals(parsedResponse.getData())) {
                    showToast(parsedResponse.getData());
                } else {
                    showToast("提交成功");
                    finish();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deal_order;
    }

    @Override
    protected void initViews() {
        // Prefills the handler with the stored login name; submit still accepts it only if it
        // passes the mobile-number check.
        etChuliren.setText(SharedPrefsHelper.getString2(this, "login_name", ""));
        tvTitle.setText("处理工单");
        tvTitleAdd.setVisibility(View.GONE);
        // Defaults the estimated time to today in the same format the picker writes.
        tvTime.setText(DateFormatter.formatDate(new Date()));

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("提交数据中...");
        progressDialog.setCancelable(false);
    }

    @Override
    protected void initData() {
        // 1 is used when the intent carries no WorkOrderId extra.
        workOrderId = getIntent().getIntExtra("WorkOrderId", 1);
        solutionTypes.add("远程支持");
        solutionTypes.add("现场处理");
        tvSolution.setText(solutionTypes.get(0));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @OnClick({R.id.tv_time, R.id.tv_commit, R.id.tv_solution})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                showDatePicker(tvTime);
                break;
            case R.id.tv_commit:
                submitWorkOrder();
                break;
            case R.id.tv_solution:
                showOptionsPicker(tvSolution, solutionTypes);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields and the onClick handler once super.onCreate has returned.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the activity is destroyed during a request.
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
