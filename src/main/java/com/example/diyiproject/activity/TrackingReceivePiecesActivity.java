/*
 * Shows, in a list, the records the server returns for one waybill number. onCreate Base64-encodes
 * the intent's "num" extra, builds an ExpressInfoAdapter over expressInfos and starts
 * requestExpressInfo. That method shows the loading dialog and posts the encoded number with the
 * stored openId. Its callback either hands the returned JSON array to showExpressInfo or posts a
 * status code to the handler. showExpressInfo refills expressInfos and notifies the adapter, and
 * each branch ends in a handler message that closes the dialog; codes other than 200 also show a
 * toast.
 */
package com.example.diyiproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.adapter.ExpressInfoAdapter;
import com.example.diyiproject.bean.ExpressInfoBean;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingReceivePiecesActivity extends Activity {

    /**
     * Created while the activity's fields are initialised on the main thread, so its messages run
     * on that thread's looper. The network callback and showExpressInfo only post codes here and
     * leave the dialog and the toasts to this handler. It reads loadingDialog, so codes may only
     * be posted after onCreate has assigned it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 200 only closes the dialog. 2 is a parse failure, 3 a request error, 4 empty data, 5
            // a non-OK server code and 6 the "A00003" code. Every case checks isShowing before
            // dismiss, because a delayed 200 can arrive after case 2 has already closed the
            // dialog.
            switch (msg.what) {
                case 200:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingReceivePiecesActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingReceivePiecesActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingReceivePiecesActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingReceivePiecesActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // 登录超时,重新登录
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingReceivePiecesActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    // The login screen opens after the toast, through
                    // ActivityNavigator.startNewTaskActivity; this activity is not finished here.
                    ActivityNavigator.startNewTaskActivity(TrackingReceivePiecesActivity.this, LoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    private ListView expressList; // 运单列表
    /**
     * showExpressInfo clears and refills this same list object instead of assigning a new one,
     * then calls notifyDataSetChanged on the adapter that was given it in onCreate.
     */
    private ArrayList<ExpressInfoBean> expressInfos = new ArrayList<>();// 运单信息
    private ExpressInfoAdapter adapter;
    private ImageView backButton;// 返回按钮
    private LoadingDialog loadingDialog;// 加载提示框
    /**
     * Holds the intent's "num" extra only until onCreate replaces it with its Base64 form, which
     * is the value sent as ExpressNum.
     */
    private String expressNum;// 运单号
    /**
     * Read once in onCreate from shared preferences under "login_userinfo" and sent as OpenId with
     * the request.
     */
    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_receive_pieces);
        loadingDialog = new LoadingDialog(this);

        expressNum = getIntent().getStringExtra("num");

        try {
            // Base64.DEFAULT appends a newline, so for the number "123" the value sent is "MTIz\n"
            // rather than "MTIz". If UTF-8 were unsupported, the catch would leave the plain
            // number in place.
            expressNum = new String(Base64.encode(expressNum.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 初始化控件
        expressList = (ListView) findViewById(R.id.lv_expressInfo);
        openId = SharedPrefsHelper.getString2(TrackingReceivePiecesActivity.this, "login_userinfo", "");
        backButton = (ImageView) findViewById(R.id.btn_back);
        // Built before requestExpressInfo runs, so the adapter already exists when showExpressInfo
        // calls notifyDataSetChanged.
        adapter = new ExpressInfoAdapter(expressInfos, TrackingReceivePiecesActivity.this,
                "TrackingReceivePiecesActivity", 2);
        expressList.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingReceivePiecesActivity.this.finish();
            }
        });

        // 请求数据
        requestExpressInfo();

    }

    /**
     * 获取运单信息
     */
    private void requestExpressInfo() {
        // The dialog stays up until one of the handler cases dismisses it, and each callback
        // branch below posts such a code.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        // ExpressNum carries the Base64 text from onCreate, including its trailing newline.
        params.put("ExpressNum", expressNum);
        params.put("OpenId", openId);
        VolleyRequestManager.postString(ApiUrls.receivePiecesUrl, "TrackingReceivePiecesActivity", true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String response) {
                // ResponseParser splits the body into a code and a data string. Only the code
                // picks the branch, and only the data reaches showExpressInfo.
                ParsedResponse result = ResponseParser.parseMessage(response);
                String code = result.getCode();
                String message = result.getData();
                if ("OK".equals(code)) {
                    // A length above 2 filters out "[]", the two-character empty JSON array, which
                    // posts code 4 at once. A body such as "[ ]" has three characters, so it
                    // passes, parses to zero rows and leaves the list empty without that toast.
                    if (!message.equals("") && message.length() > 2) {
                        showExpressInfo(message);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } else if ("A00003".equals(code)) {// 码是"A00003"时，表示超时
                    // Code 6 is posted after 500 ms. The handler then closes the dialog, shows a
                    // toast and opens LoginActivity.
                    handler.sendEmptyMessageDelayed(6, 500);
                } else {// 返回非OK数据，提示服务器返回数据失败
                    // Any other code, including null, lands here because neither equals check
                    // matches. The failure toast appears one second later.
                    handler.sendEmptyMessageDelayed(5, 1000);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // The VolleyError is not inspected. Every transport failure becomes code 3 after
                // one second.
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        });

    }

    /**
     * 显示运单的运单信息
     *
     * @param response
     */
    private void showExpressInfo(String response) {
        // Cleared before parsing, so a second call replaces the rows instead of appending to them.
        expressInfos.clear();
        try {
            // The whole data string must be a JSON array. Any other text throws straight into the
            // catch below.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object. optString returns "" for a
                // missing key and the text "null" for a JSON null; only huohao and stationname are
                // compared against "null" and mapped to an empty string.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // 运单号
                String express_num = jsonObject.optString("expressno") == null ? "" : jsonObject.optString("expressno");
                // 快递名称
                String express_name = jsonObject.optString("expressname") == null ? "" : jsonObject
                        .optString("expressname");
                // 到付
                String daofu_price = jsonObject.optString("daofuprice") == null ? "" : jsonObject
                        .optString("daofuprice");
                // 代付
                String daifu_price = jsonObject.optString("daifuprice") == null ? "" : jsonObject
                        .optString("daifuprice");
                // 单点时间
                String date = jsonObject.optString("diandantime") == null ? "" : jsonObject.optString("diandantime");
                // 单点人
                String diandan_user = jsonObject.optString("diandanuser") == null ? "" : jsonObject
                        .optString("diandanuser");
                // 手机号码
                String phone_num = jsonObject.optString("phonenumber") == null ? "" : jsonObject
                        .optString("phonenumber");
                // 签收时间
                String sign_date = jsonObject.optString("signingtime") == null ? "" : jsonObject
                        .optString("signingtime");
                // 签收人
                String sign_user = jsonObject.optString("signinguser") == null ? "" : jsonObject
                        .optString("signinguser");
                // 短信平台
                String msg_platform = jsonObject.optString("smstatus") == null ? "" : jsonObject
                        .optString("smstatus");
                // 货号
                String goods_num = "null".equals(jsonObject.optString("huohao")) ? "" : jsonObject.optString("huohao");
                // 站点
                String station_name = "null".equals(jsonObject.optString("stationname")) ? "" : jsonObject
                        .optString("stationname");
                // 签收类别
                String sign_type = jsonObject.optString("signingkind") == null ? "" : jsonObject
                        .optString("signingkind");
                // 到家方式
                String home_way = jsonObject.optString("homeway") == null ? "" : jsonObject.optString("homeway");
                // 收件方式
                String pick_way = jsonObject.optString("distributeway") == null ? "" : jsonObject
                        .optString("distributeway");
                // 备注信息
                String remark_info = jsonObject.optString("content") == null ? "" : jsonObject.optString("content");

                // Arguments follow the ExpressInfoBean constructor's order, which differs from the
                // reading order above: name before number, and station before pick-up way. Every
                // parameter is a String, so a misplaced argument still compiles. The last three
                // are always empty strings.
                ExpressInfoBean bean = new ExpressInfoBean(express_name, express_num, daofu_price, daifu_price,
                        station_name, pick_way, phone_num, sign_type, goods_num, home_way, msg_platform, sign_date,
                        sign_user, date, diandan_user, remark_info, "", "", "");
                expressInfos.add(bean);

            }

            // adapter is assigned in onCreate before the request is sent, so this check only
            // matters if the method runs earlier.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A malformed array or element is logged and shows the parse-failure toast. Rows added
            // before the error stay in the list, and the adapter is notified of them.
            e.printStackTrace();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            handler.sendEmptyMessage(2);
        }
        // Sent after the try; after a successful parse the dialog closes one second later, and
        // after a failed one it is already closed.
        handler.sendEmptyMessageDelayed(200, 1000);
    }

}
