/*
 * Lets the user add follow-up text to an existing work order and submit it. The order number comes
 * from the launching intent's "num" extra. The text is sent with the stored OpenId and user name,
 * and the screen closes only when the server returns OK with the data "操作成功". A blocking loading
 * dialog covers the request and is dismissed on every outcome, and again in onDestroy.
 */
package com.example.diyiproject.activity.workorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.HashMap;

/**
 * 再次提交工单界面
 */
public class AgainCommitOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText contentEdit;   // 内容输入框

    private String workOrderNum;    // 工单号

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_again_commit_order);
        initViews();
        // Read after initViews. If the intent lacks "num", this stays null and is still passed to
        // encodeBase64 on submit.
        workOrderNum = getIntent().getStringExtra("num");
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        // Not cancelable, so the user cannot dismiss the dialog and tap submit again while a
        // request is pending.
        loadingDialog.setCancelable(false);
        contentEdit = (EditText) findViewById(R.id.editText_content);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_finish:
                // 提交按钮
                submitOrder();
                break;
        }
    }

    /**
     * 提交工单信息
     */
    private void submitOrder() {
        // Only an exactly empty field is rejected; text made of spaces still gets submitted.
        if ("".equals(contentEdit.getText().toString())) {
            Toast.makeText(AgainCommitOrderActivity.this, "请输入问题信息", Toast.LENGTH_LONG).show();
        } else {
            loadingDialog.show();

            HashMap<String, String> map = new HashMap<>();
            // OpenId is sent as stored, while the user name, order number and content are each
            // Base64-encoded through FormatUtils before posting.
            map.put("OpenId", SharedPrefsHelper.getString2(AgainCommitOrderActivity.this, "login_userinfo", ""));
            map.put("UserName", FormatUtils.encodeBase64(SharedPrefsHelper.getString2(AgainCommitOrderActivity.this, "login_name", "")));
            map.put("WorkOrderId", FormatUtils.encodeBase64(workOrderNum));
            map.put("Content", FormatUtils.encodeBase64(contentEdit.getText().toString()));

            // The simple class name is passed as the request tag to VolleyRequestManager.
            VolleyRequestManager.postString(ApiUrls.againWorkOrderUrl,
                    getClass().getSimpleName(), true, map, new StringRequestListener() {
                        @Override
                        public void requestError(VolleyError error) {
                            Toast.makeText(AgainCommitOrderActivity.this, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void requestSuccess(String response) {
                            ParsedResponse result = ResponseParser.parseMessage(response);
                            String msg_code = result.getCode();
                            String data = result.getData();
                            if ("OK".equals(msg_code)) {
                                // An OK code alone is not enough to close the screen. Any other
                                // data string is shown to the user as a toast, and the screen
                                // stays open so the user can retry.
                                if ("操作成功".equals(data)) {
                                    finish();
                                } else {
                                    Toast.makeText(AgainCommitOrderActivity.this, data, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                ErrorToast.showErrorToast(msg_code, AgainCommitOrderActivity.this);
                            }
                            // Runs after every branch, so the dialog never stays up after a
                            // response, whatever its code.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity if the screen closes
        // while a request is still in flight.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
