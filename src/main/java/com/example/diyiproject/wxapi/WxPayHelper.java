/*
 * Parses the order into a PayReq, then creates and registers an IWXAPI for that order's app id and
 * sends the request. Each failure ends with a toast. The method returns nothing, so the payment
 * result is not reported here.
 */
package com.example.diyiproject.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付: hands the order that the server signed to the WeChat app through the WeChat Open SDK.
 */
public class WxPayHelper {

    /**
     * order is the server's JSON with the keys appid, partnerid, prepayid, package, noncestr, timestamp
     * and sign. Without the WeChat app nothing is paid and a toast says so.
     */
    public static void launchPay(Activity activity, String order) {
        PayReq req = new PayReq();
        // A missing key, or text that is not a JSON object, throws JSONException, so a partial
        // order never reaches the SDK.
        try {
            JSONObject json = new JSONObject(order);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            Toast.makeText(activity, "订单数据错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The app id comes from the order itself, so the API is registered under whichever app the
        // server signed the order for.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        api.registerApp(req.appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信，无法支付", Toast.LENGTH_SHORT).show();
        } else if (!api.sendReq(req)) {
            Toast.makeText(activity, "启动微信支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
