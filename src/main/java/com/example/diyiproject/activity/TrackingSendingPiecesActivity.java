/*
 * Shows, in a list, the records the server returns for one waybill number, with the same flow as
 * TrackingReceivePiecesActivity but against ApiUrls.sendingPiecesUrl, with JiJianChaXunBean rows
 * in a ConsignQueryAdapter. onCreate Base64-encodes the intent's "num" extra, binds the adapter to
 * jiJianInfos and calls requestExpressInfo. Its callback either passes the data array to
 * showExpressInfo or posts a status code, which the handler turns into a dismissed dialog plus a
 * toast; code 6 also opens LoginActivity. Unlike the receive screen, a parse error here is only
 * logged: no toast appears, and the dialog closes on the delayed 200 message.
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
import com.example.diyiproject.adapter.ConsignQueryAdapter;
import com.example.diyiproject.bean.JiJianChaXunBean;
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

public class TrackingSendingPiecesActivity extends Activity {

    /**
     * Bound to the main looper, because the activity is constructed on the main thread. It
     * dereferences loadingDialog, which onCreate assigns before any request can post here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 200 just closes the dialog. 3, 4, 5 and 6 stand for a request error, empty data, a
            // non-OK code and the "A00003" code; 2 shows the parse-failure text.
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
                    Toast.makeText(TrackingSendingPiecesActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingSendingPiecesActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingSendingPiecesActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingSendingPiecesActivity.this, "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // 登录超时,重新登录
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(TrackingSendingPiecesActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    // The toast is shown first, then ActivityNavigator.startNewTaskActivity opens
                    // LoginActivity; nothing here finishes this activity.
                    ActivityNavigator.startNewTaskActivity(TrackingSendingPiecesActivity.this, LoginActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    private ListView expressList; // 运单列表
    /**
     * showExpressInfo refills this list in place. The adapter created in onCreate is notified
     * after each successful parse.
     */
    private ArrayList<JiJianChaXunBean> jiJianInfos = new ArrayList<>();// 运单信息
    private ConsignQueryAdapter adapter;
    private ImageView backButton;// 返回按钮
    private LoadingDialog loadingDialog;// 加载提示框
    /**
     * onCreate replaces this with its Base64 text, which is what the server receives as
     * ExpressNum.
     */
    private String expressNum;// 运单号
    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_sending_pieces);
        loadingDialog = new LoadingDialog(this);

        expressNum = getIntent().getStringExtra("num");

        try {
            // Base64.DEFAULT ends the output with a newline and also breaks lines every 76
            // characters. A number longer than 57 UTF-8 bytes encodes to more than 76 characters,
            // so it would be sent with an inner line break.
            expressNum = new String(Base64.encode(expressNum.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 初始化控件
        expressList = (ListView) findViewById(R.id.lv_expressInfo);
        // Read once here under "login_userinfo" and posted as OpenId.
        openId = SharedPrefsHelper.getString2(TrackingSendingPiecesActivity.this, "login_userinfo", "");
        backButton = (ImageView) findViewById(R.id.btn_back);
        // Constructed with the same list object that showExpressInfo refills, and before the
        // request starts.
        adapter = new ConsignQueryAdapter(jiJianInfos, TrackingSendingPiecesActivity.this);
        expressList.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingSendingPiecesActivity.this.finish();
            }
        });

        // 请求数据
        requestExpressInfo();

    }

    /**
     * 获取运单信息
     */

    private void requestExpressInfo() {
        // Stays visible until a handler case dismisses it, and each callback branch posts one.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("ExpressNum", expressNum);
        params.put("OpenId", openId);
        VolleyRequestManager.postString(ApiUrls.sendingPiecesUrl, "TrackingSendingPiecesActivity", true, params,
                new StringRequestListener() {
                    @Override
                    public void requestSuccess(String response) {
                        // Only the parsed code chooses the branch; the data string is what gets
                        // parsed as rows.
                        ParsedResponse result = ResponseParser.parseMessage(response);
                        String code = result.getCode();
                        String message = result.getData();
                        if ("OK".equals(code)) {
                            // A data string of two characters or fewer, such as "[]", counts as no
                            // data. It posts code 4 immediately, with no delay, unlike the other
                            // outcomes.
                            if (!message.equals("") && message.length() > 2) {
                                showExpressInfo(message);
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        } else if ("A00003".equals(code)) {// 码是"A00003"时，表示超时
                            // The "A00003" code waits 500 ms before the handler shows the timeout
                            // toast and opens LoginActivity.
                            handler.sendEmptyMessageDelayed(6, 500);
                        } else {// 返回非OK数据，提示服务器返回数据失败
                            // Any other code, null included, reaches this branch and shows the
                            // failure toast one second later.
                            handler.sendEmptyMessageDelayed(5, 1000);
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // Every VolleyError is handled the same way: code 3 after one second.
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
        // Cleared first, so the rows always come from the latest response only.
        jiJianInfos.clear();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString yields "" for a missing key and "null" for a JSON null. Here only
                // receiverExpAreaName and receiverAddress map "null" to an empty string.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // 运单号
                String tracking_num = jsonObject.optString("trackNo") == null ? "" : jsonObject.optString("trackNo");
                // 快递名称
                String express_name = jsonObject.optString("expressname") == null ? "" : jsonObject
                        .optString("expressname");
                // 重量
                String weight = jsonObject.optString("weight") == null ? "" : jsonObject
                        .optString("weight");
                // 费用
                String fee = jsonObject.optString("payFee") == null ? "" : jsonObject
                        .optString("payFee");
                // 付款方式
                String pay_way = jsonObject.optString("payway") == null ? "" : jsonObject
                        .optString("payway");
                // 发件人
                String sender_name = jsonObject.optString("senderName") == null ? "" : jsonObject
                        .optString("senderName");
                // 发件时间
                String send_time = jsonObject.optString("operatorTime") == null ? "" : jsonObject
                        .optString("operatorTime");
                // 收件人
                String receiver_name = jsonObject.optString("receiverName") == null ? "" : jsonObject
                        .optString("receiverName");
                // 收件省
                String receiver_province = jsonObject.optString("receiverProvinceName") == null ? "" : jsonObject
                        .optString("receiverProvinceName");
                // 收件市
                String receiver_city = jsonObject.optString("receiverCityName") == null ? "" : jsonObject
                        .optString("receiverCityName");
                // 收件乡、镇
                String receiver_area = "null".equals(jsonObject.optString("receiverExpAreaName")) ? "" : jsonObject
                        .optString("receiverExpAreaName");
                // 收件地址
                String receiver_address = "null".equals(jsonObject.optString("receiverAddress")) ? "" : jsonObject
                        .optString("receiverAddress");
                // 件类型
                String jian_type = jsonObject.optString("type") == null ? "" : jsonObject.optString("type");
                // 操作站点
                String station_name = jsonObject.optString("stationname") == null ? "" : jsonObject
                        .optString("stationname");

                // The order follows the JiJianChaXunBean constructor: station and piece type come
                // first, then the tracking number. Every parameter is a String, so a misplaced
                // argument still compiles.
                JiJianChaXunBean bean = new JiJianChaXunBean(station_name, jian_type, tracking_num, express_name,
                        weight, fee, pay_way, sender_name, send_time, receiver_name, receiver_province, receiver_city,
                        receiver_area, receiver_address);
                jiJianInfos.add(bean);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A malformed array or element is only logged. No toast is shown, and the adapter is
            // not notified of rows added before the error.
            e.printStackTrace();
        }
        // Reached whether parsing succeeded or threw, so the dialog closes one second after
        // parsing.
        handler.sendEmptyMessageDelayed(200, 1000);
    }

}
