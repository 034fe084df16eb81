/*
 * Robolectric tests that drive the recharge, recharge-record and purchase-record screens against
 * TestSupport's backend, whose JSON data they read and edit directly. Each test logs in with a
 * token, builds the activity and waits for the network-loaded views. It then checks toasts, texts
 * or adapter counts. PayTask.answerPaidForTest steers the payment outcome, and anything a test
 * changes in the shared data is put back in a finally block.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.TestSupport.login;
import static com.example.diyiproject.TestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.example.diyiproject.activity.stationperson.PurchaseRecordActivity;
import com.example.diyiproject.activity.stationperson.RechargeActivity;
import com.example.diyiproject.activity.stationperson.RechargeRecordActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Account balance and recharge, recharge records and purchase records. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Called here only for its setup; toasts are then cleared so that latestToast reflects
        // this test alone.
        TestSupport.backend();
        ShadowToast.reset();
    }

    /**
     * Counts the backend's account orders for the given user whose Tradenum is the string 0, which
     * the test treats as unpaid.
     */
    private static int unpaidOrders(String userId) {
        int n = 0;
        for (JsonElement e : TestSupport.backend().data.get("account").getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (userId.equals(order.get("UserId").getAsString()) && "0".equals(order.get("Tradenum").getAsString())) n++;
        }
        return n;
    }

    @Test
    public void rechargeMakesAnOrderAndTheBalanceWaitsForThePayment() {
        // This token's user has Id 4 on the backend, the user whose orders and balance are checked
        // below.
        login("aca5e40078cc6c94a1c0ebe5a2d12e8e");
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TestSupport.waitFor(() -> "560.00".equals(text(screen, R.id.tv_money)));
        screen.findViewById(R.id.btn_confirm_pay).performClick();
        // With no amount typed, the confirm button only asks for one.
        assertEquals("请输入金额", latestToast());

        ((EditText) screen.findViewById(R.id.ed_money)).setText("50");
        screen.findViewById(R.id.btn_confirm_pay).performClick();
        // WeChat is the default method and the WeChat app is absent, so WxPayHelper's toast shows,
        // yet an order has already been created.
        assertEquals("未安装微信，无法支付", latestToast());
        screen.findViewById(R.id.check_alipay).performClick();
        screen.findViewById(R.id.btn_confirm_pay).performClick();
        // The check box switches to Alipay, and PayTask answers unpaid by default.
        assertEquals("支付失败", latestToast());
        // Each of the two attempts left an unpaid order, and the balance is untouched.
        assertEquals(2, unpaidOrders("4"));
        assertEquals("560.00", text(screen, R.id.tv_money));

        // paid: the payment service would have credited the account on the server; the screen reloads the balance
        JsonObject user = null;
        // Finds the backend record for user 4 so its balance can be raised as if the payment had
        // landed.
        for (JsonElement e : TestSupport.backend().data.get("common").getAsJsonArray("users")) {
            if ("4".equals(e.getAsJsonObject().get("Id").getAsString())) user = e.getAsJsonObject();
        }
        try {
            // The paid answer and the raised Money are undone in finally, so a failing assert here
            // does not leak into other tests that share the backend.
            PayTask.answerPaidForTest(true);
            user.addProperty("Money", "610.00");
            screen.findViewById(R.id.btn_confirm_pay).performClick();
            assertEquals("支付成功", latestToast());
            TestSupport.waitFor(() -> "610.00".equals(text(screen, R.id.tv_money)));
        } finally {
            PayTask.answerPaidForTest(false);
            user.addProperty("Money", "560.00");
        }
    }

    @Test
    public void rechargeRecordsShowTheLastNinetyDays() {
        login("581b5e8285263c282126c51499b5c730");
        RechargeRecordActivity screen = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_recharge_record);
        // Four records fall within the ninety days; row 0 is the newest, and row 2 is a failed
        // payment.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("+500.0", text(newest, R.id.tv_money));
        assertEquals("支付完成", text(newest, R.id.tv_state));
        assertEquals("支付失败", text(list.getAdapter().getView(2, null, list), R.id.tv_state));
    }

    @Test
    public void purchaseRecordsLoadThirtyAPageAndLeaveOutUnlabelledRows() throws Exception {
        login("581b5e8285263c282126c51499b5c730");
        PurchaseRecordActivity screen = Robolectric.buildActivity(PurchaseRecordActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_purchase_record);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The first page of 30 leaves out one unlabelled row, hence 29, and every row kept must
        // show a state name.
        assertEquals(29, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(!text(list.getAdapter().getView(i, null, list), R.id.tv_state_name).isEmpty());
        }
        // pulling the list up calls the layout's load-more listener
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) screen.findViewById(R.id.refresh);
        // The refresh layout keeps its listener private, so reflection fetches it and onLoadMore
        // is called directly instead of simulating a drag.
        Field listener = TwinklingRefreshLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((RefreshListenerAdapter) listener.get(refresh)).onLoadMore(refresh);
        // The second page raises the count from 29 to 42.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 42);
    }
}
