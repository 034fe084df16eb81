/*
 * Drives the query screens against the test backend and checks what they bind from its replies.
 * Each test builds an activity with Robolectric and passes the query under the "num" or "key"
 * extra. It then waits for the list adapter to reach an expected count before reading a row built
 * by that adapter. Search history is kept in PhoneService storage, so the history test clears it
 * first, and a second SearchActivity reads what the first one wrote. setUp stores the login value
 * before any screen is started.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.diyiproject.activity.MessagePlatformActivity;
import com.example.diyiproject.activity.SearchActivity;
import com.example.diyiproject.activity.TrackingReceivePiecesActivity;
import com.example.diyiproject.activity.TrackingSendingPiecesActivity;
import com.example.diyiproject.activity.YunDanZhuiZongActivity;
import com.example.diyiproject.service.PhoneService;
import com.example.diyiproject.util.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Waybill tracking, consignment and SMS queries, search history and the tracking page. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        // Base64.DEFAULT ends its output with a line break, so trim() is needed to store exactly
        // the value that StartTest expects a successful login to leave under login_userinfo.
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo",
                Base64.encodeToString("581b5e8285263c282126c51499b5c730".getBytes(), Base64.DEFAULT).trim());
    }

    /**
     * Builds and fully sets up the screen with the query under the "num" extra, the same key the
     * search screen puts on the intents it starts.
     */
    private static <T extends Activity> T start(Class<T> type, String num) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("num", num);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list's row, bound by its adapter once the reply has filled it. */
    private static View row(Activity activity, int count, int position) {
        final ListView list = (ListView) activity.findViewById(R.id.lv_expressInfo);
        // The reply arrives after setup, so reading the adapter early would see a shorter list;
        // the wait holds until the count matches exactly, not merely exceeds zero.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
        // Passing null as convertView makes the adapter inflate and bind a fresh row, so the test
        // reads what getView produces for that position rather than a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void trackWaybillShowsItsStepsAndItsSms() {
        TrackingReceivePiecesActivity activity = start(TrackingReceivePiecesActivity.class, "3101234567890");
        View row = row(activity, 1, 0);
        assertEquals("韵达快递", text(row, R.id.tv_expressname));
        assertEquals("操作者：孙丽", text(row, R.id.tv_signinguser));
        assertEquals("收件人：13912345678", text(row, R.id.tv_phonenumber));
        assertEquals("签收", text(row, R.id.tv_signingkind));
        assertEquals("成功", text(row, R.id.tv_smstatus));
        // The logo is checked by the drawable resource it was created from, which the Robolectric
        // shadow records.
        assertEquals(R.drawable.yunda, shadowOf(((ImageView) row.findViewById(R.id.iv_yundan_company_icon))
                .getDrawable()).getCreatedFromResId());

        // The detail button changes what the same list shows, so the first row is fetched again on
        // every poll instead of reusing the row read above.
        row.findViewById(R.id.btn_detail_info).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lv_expressInfo);
        TestSupport.waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.tv_content).contains("A-03-12"));
    }

    @Test
    public void consignmentQueryListsTheSendersParcels() {
        View row = row(start(TrackingSendingPiecesActivity.class, "13912345678"), 2, 1);
        assertEquals("75398765432109", text(row, R.id.tv_expressno));
        assertEquals("0.8kg", text(row, R.id.tv_weight));
        assertEquals("¥10.0", text(row, R.id.tv_money));
        assertEquals("付款方式：微信支付", text(row, R.id.tv_fukuan_type));
        assertEquals("广东省深圳市", text(row, R.id.tv_shoujiandizhi));
    }

    @Test
    public void smsQueryShowsTheMessagesAndNoNullText() {
        View row = row(start(MessagePlatformActivity.class, "75312345678901"), 1, 0);
        assertEquals("取件码：G-0215", text(row, R.id.tv_message_code));
        assertEquals("短信方式：微信", text(row, R.id.tv_message_way));
        // A field missing from the reply must render as an empty string, not as the text of a null
        // value.
        assertEquals("", text(row, R.id.tv_huohao));
        assertEquals("失败", text(row, R.id.tv_smstatus));
    }

    /**
     * Types the keyword and fires the IME search action, the path a keyboard search key takes,
     * rather than clicking a button.
     */
    private static void search(SearchActivity activity, String keyword) {
        EditText input = (EditText) activity.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchHistoryRemembersEachKeywordOnceAndSearchesAgain() {
        // History lives outside the activity, so it is cleared to keep earlier tests from changing
        // the counts checked below.
        PhoneService.clearPhones(RuntimeEnvironment.getApplication());
        // A "key" of 1 starts the screen in the sending-query mode, which is why the keyword opens
        // TrackingSendingPiecesActivity.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", 1)).setup().get();
        search(search, "3109876543210");
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(TrackingSendingPiecesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3109876543210", next.getStringExtra("num"));
        // Three searches with one keyword repeated must leave two distinct history entries; the
        // two getNextStartedActivity calls below drain the intents these two searches started.
        search(search, "3109876543210");
        search(search, "13912345678");
        shadowOf(search).getNextStartedActivity();
        shadowOf(search).getNextStartedActivity();

        // A fresh screen without the key extra reloads the stored history, newest first, so the
        // keyword searched first sits at position 1.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.lv_search);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("3109876543210", adapter.getItem(1));
        // Without the key extra a history click opens TrackingReceivePiecesActivity and passes the
        // keyword under "num".
        list.performItemClick(null, 0, 0);
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(TrackingReceivePiecesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13912345678", next.getStringExtra("num"));

        // Deleting one entry and then clearing all both change the stored phones; the adapter
        // count reaching 0 shows the list was refreshed from the same data.
        adapter.getView(0, null, list).findViewById(R.id.iv_search_deleter).performClick();
        assertEquals(1, PhoneService.getPhones(again).size());
        again.findViewById(R.id.tv_clean_all).performClick();
        assertEquals(0, PhoneService.getPhones(again).size());
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void aTypeDialogLeftUnconfirmedKeepsTheShownType() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", 1)).setup().get();
        // Opening the type dialog and cancelling it must leave both the label and the routing
        // unchanged.
        search.findViewById(R.id.tv_select).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals("寄件查询", text(search, R.id.tv_select));
        search(search, "3109876543210");
        assertEquals(TrackingSendingPiecesActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyKeywordOnlyAsksForOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A keyword of spaces only counts as empty, so a toast is shown and no activity starts.
        search(search, "   ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void trackingPageLoadsFromTheSameServer() throws Exception {
        System.clearProperty("diyi.rootUrl"); // the setting that points the app at the backend is enough
        YunDanZhuiZongActivity activity = Robolectric.buildActivity(YunDanZhuiZongActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The WebView must load rootUrl() with Html/Ad1.html appended, taken from the same backend
        // the queries use.
        assertEquals(TestSupport.backend().rootUrl() + "Html/Ad1.html", url);
        // The page is fetched over a real connection to confirm the backend serves it and that it
        // contains the waybill number used in the tracking test.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("3101234567890"));
        }
    }
}
