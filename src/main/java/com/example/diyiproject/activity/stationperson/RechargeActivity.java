/*
 * Tops up the logged-in account through WeChat Pay or Alipay and shows the current balance.
 * onCreate loads the balance. The user enters an amount limited to two decimals and picks one of
 * two checkboxes that uncheck each other, and confirming asks the server for an order string. For
 * WeChat the string goes through wxHandler to WxPayHelper.launchPay. For Alipay it goes to
 * PayTask.payV2 on a worker thread whose result comes back through payHandler, and a "9000" status
 * reloads the balance. Each request shows the shared loadingDialog, and handler or the callbacks
 * dismiss it.
 */
package com.example.diyiproject.activity.stationperson;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.entity.ApiResult;
import com.example.diyiproject.pay.PayResult;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.example.diyiproject.wxapi.WxPayHelper;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener{
    private LoadingDialog loadingDialog;
    private TextView accountView,moneyView,backView,rechargeView;
    private EditText amountEdit;
    private CheckBox alipayCheckBox,weixinCheckBox;
    private Button confirmButton;
    /**
     * Holds the last Alipay order string returned by the server.
     */
    private String userId,payOrder;

    /**
     * In this class, the request callbacks send 200 after the balance is shown and 5 after a
     * network error. Each case closes the loading dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 3:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, "生成订单失败", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 5:
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(RechargeActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * 启动微信支付
     */
    Handler wxHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; msg.obj carries the order string from requestWxPay.
            switch (msg.what) {
                case 0:
                    String string = (String) msg.obj;
                    WxPayHelper.launchPay(RechargeActivity.this, string);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 处理支付宝支付结果
     */
    private Handler payHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is the map that payV2 returned in startAlipayPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parseResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Reloads the balance so that the topped-up amount shows. That request
                        // reports its own outcome through handler.
                        loadBalance();
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    } else {
                        Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     */
    private void startAlipayPay(final String payInfo) {
        // payV2 waits until the Alipay flow finishes, so it runs on its own thread. Its result is
        // posted to payHandler, which was created with the activity on the main thread, so the
        // toasts and the dialog are handled there.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo,true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 加载余额
     */
    private void loadBalance(){
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        Map<String,String> map = new HashMap<>();
        map.put("OpenId",userId);
        VolleyRequestManager.postString(ApiUrls.fundUrl, "RechargeActivity", true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void requestSuccess(String data) {
                ApiResult ar = ResponseParser.parse(data);
                String code = ar.getCode();
                String jsonStr = ar.getMessage();
                // The message text is shown as the balance exactly as received, with no
                // formatting.
                if ("OK".equals(code)){
                    moneyView.setText(jsonStr);
                    handler.sendEmptyMessage(200);
                }else {
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ErrorToast.showErrorToast(code, RechargeActivity.this);
                }
            }
        });
    }

    /**
     * 初始化Listener
     */
    private void bindListeners() {
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The boxes are linked by click listeners, not checked-change listeners, so only taps by
        // the user uncheck the other box.
        alipayCheckBox.setOnClickListener(this);
        weixinCheckBox.setOnClickListener(this);
    }

    private void initViews() {
        accountView = (TextView) findViewById(R.id.tv_account);
        moneyView = (TextView) findViewById(R.id.tv_money);
        confirmButton = (Button) findViewById(R.id.btn_confirm_pay);
        amountEdit = (EditText) findViewById(R.id.ed_money);
        alipayCheckBox = (CheckBox) findViewById(R.id.check_alipay);
        weixinCheckBox = (CheckBox) findViewById(R.id.check_weipay);
        // WeChat Pay is selected by default.
        weixinCheckBox.setChecked(true);
        backView = (TextView) findViewById(R.id.tv_back);
        rechargeView = (TextView) findViewById(R.id.tv_recharge);
        accountView.setText(SharedPrefsHelper.getString2(this, "login_name", ""));
        // Brings up a numeric keyboard with a decimal point; the filter below limits the text
        // further.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // A leading "." becomes "0.", so typing "." into an empty field gives "0.".
                if (source.equals(".") && dest.toString().length() == 0){
                    return "0.";
                }
                // The check looks at the whole current text, not the cursor position. Once the dot
                // has two digits after it (in "12.34", ".34" has length 3), every insertion is
                // dropped, including digits before the dot. Deletions still go through because
                // their source is already empty.
                if (dest.toString().contains(".")){
                    int index = dest.toString().indexOf(".");
                    int mlength = dest.toString().substring(index).length();
                    if (mlength == 3){
                        return "";
                    }
                }
                // null accepts the input unchanged.
                return null;
            }
        }});
    }

    /**
     * 请求微信支付需要的订单信息
     */
    private void requestWxPay(){
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        Map<String,String> map = new HashMap<>();
        // The amount is sent Base64-encoded exactly as typed, while OpenId is sent plain.
        map.put("TotalAmount", FormatUtils.encodeBase64(amountEdit.getText().toString()));
        map.put("OpenId",userId);
        VolleyRequestManager.postString(ApiUrls.weiXinRechargeUrl, "RechargeActivity", true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void requestSuccess(String data) {
                ApiResult ar = ResponseParser.parse(data);
                String code = ar.getCode();
                String jsonStr = ar.getMessage();
                if ("OK".equals(code)){
                    // The order string is handed to wxHandler, which calls WxPayHelper.launchPay
                    // with it.
                    Message msg = wxHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = jsonStr;
                    wxHandler.sendMessage(msg);
                    loadingDialog.dismiss();
                }else {
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ErrorToast.showErrorToast(code, RechargeActivity.this);
                }
            }
        });
    }

    /**
     * 请求支付宝支付需要的订单信息
     */
    private void requestAlipayPay(){
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        Map<String,String> map = new HashMap<>();
        map.put("TotalAmount",FormatUtils.encodeBase64(amountEdit.getText().toString()));
        map.put("OpenId",userId);
        VolleyRequestManager.postString(ApiUrls.aliPayRechargeUrl, "RechargeActivity", true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void requestSuccess(String data) {
                ApiResult ar = ResponseParser.parse(data);
                String code = ar.getCode();
                String jsonStr = ar.getMessage();
                if ("OK".equals(code)){
                    // The dialog stays open here; payHandler dismisses it once the Alipay flow
                    // returns.
                    payOrder = jsonStr;
                    startAlipayPay(payOrder);
                }else {
                    if (loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ErrorToast.showErrorToast(code, RechargeActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.check_alipay:
                // Tapping one method unchecks the other. Tapping a box that is already checked
                // unchecks it as well, which can leave both unchecked.
                weixinCheckBox.setChecked(false);
                break;
            case R.id.check_weipay:
                alipayCheckBox.setChecked(false);
                break;
            case R.id.btn_confirm_pay:
                // Only an empty field is rejected, so a value such as "0." passes. If neither box
                // is checked, confirming does nothing.
                if ("".equals(amountEdit.getText().toString())){
                    Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
                }else {
                    if (weixinCheckBox.isChecked()){
                        requestWxPay();
                    }else if (alipayCheckBox.isChecked()){
                        requestAlipayPay();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        userId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        loadingDialog = new LoadingDialog(this);
        // loadingDialog and the views must exist before loadBalance, which shows the dialog and
        // writes into moneyView.
        initViews();
        loadBalance();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
