/*
 * Logs in through the backend's Account/Login reply and stores the encoded OpenId plus the
 * Stations and Companys JSON where the app reads them. It then opens the company pick-up
 * statistics screen and checks its day page against QTY sums from the same ReceivePiecesDetail
 * endpoint, first for the default city and company, then after a city is picked. Last, it reroutes
 * that endpoint to a handler that blocks on a latch and fails, and destroys a fresh screen before
 * the reply arrives. The finally block puts the previous handler back, so later tests get normal
 * figures.
 */
package com.example.diyiproject;

import static com.example.diyiproject.ManageStatisticsTest.page;
import static com.example.diyiproject.ManageStatisticsTest.reply;
import static com.example.diyiproject.ManageStatisticsTest.sum;
import static com.example.diyiproject.ManageStatisticsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.example.diyiproject.activity.companystatistics.CompanyPaiJianStatisticsActivity;
import com.example.diyiproject.fragment.DayFragment;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.Backend;

/** Company statistics, as 陈静, logged in as LoginActivity leaves it (OpenId, Stations, Companys). */
@RunWith(RobolectricTestRunner.class)
public class CompanyStatisticsTest {

    /**
     * Reads a TextView on the activity itself, used for the title-bar fields that sit outside the
     * fragment; a non-TextView id throws ClassCastException.
     */
    private static String shown(FragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void companyChartsFollowTheCityAndItsFirstCompany() throws Exception {
        TestSupport.backend();
        JsonObject login = reply("Account/Login", "UserName", "chenjing", "Password", "123456");
        String openId = login.get("OpenId").getAsString();
        // Base64.DEFAULT ends its output with a line break, which trim removes so the stored value
        // is the bare encoded OpenId.
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo",
                Base64.encodeToString(openId.getBytes(), Base64.DEFAULT).trim());
        ((BaseApplication) RuntimeEnvironment.getApplication()).setLoginInfo(login.get("Stations").toString(),
                login.get("Companys").toString());
        // Companys maps each city key to a JSON array of company codes; the first code of a city
        // is what the screen shows by default.
        JsonObject companys = login.getAsJsonObject("Companys");

        FragmentActivity screen = Robolectric.buildActivity(CompanyPaiJianStatisticsActivity.class).setup().get();
        DayFragment day = page(screen, DayFragment.class);
        // The day total fills in only once the first detail request has been answered, so every
        // assertion below waits on it.
        TestSupport.waitFor(() -> !text(day, R.id.tv_max_value).isEmpty());
        String first = companys.getAsJsonArray("全部").get(0).getAsString();
        assertEquals("全部", shown(screen, R.id.tv_title));
        assertEquals(first, shown(screen, R.id.tv_express));
        JsonArray days = reply("CompanyDataStatistic/ReceivePiecesDetail", "OpenId", openId, "Company", "全部",
                "ExpressCode", first).getAsJsonArray("Day");
        // The expected total is the sum of QTY over the Day entries plus the unit suffix: entries
        // with QTY 3 and 4 give "7件".
        assertEquals(sum(days, "QTY") + "件", text(day, R.id.tv_max_value));
        assertEquals(View.GONE, day.getView().findViewById(R.id.btn_detail).getVisibility());
        assertEquals(View.GONE, day.getView().findViewById(R.id.tv_content).getVisibility());

        // the city picker lists "全部" first, then the cities of the login's Companys
        List<String> cities = new ArrayList<>(companys.keySet());
        // Gson's JsonObject keeps keys in insertion order, so this index lines up with the picker
        // rows only because the login reply lists cities in that order.
        int guangzhou = cities.indexOf("广州");
        screen.findViewById(R.id.tv_title).performClick();
        ManageIndexTest.pick(guangzhou, 0, 0);
        String company = companys.getAsJsonArray("广州").get(0).getAsString();
        assertEquals("广州", shown(screen, R.id.tv_title));
        assertEquals(company, shown(screen, R.id.tv_express));
        JsonArray cityDays = reply("CompanyDataStatistic/ReceivePiecesDetail", "OpenId", openId, "Company", "广州",
                "ExpressCode", company).getAsJsonArray("Day");
        // The city's figures arrive asynchronously after the pick, so the new total is polled
        // rather than read at once.
        TestSupport.waitFor(() -> text(day, R.id.tv_max_value).equals(sum(cityDays, "QTY") + "件"));

        // left before its figures come (an expired login's, held back till then): the dialog closes with the
        // screen, and no login screen opens
        CountDownLatch left = new CountDownLatch(1);
        // route returns the handler it replaces, which is kept in figures and restored in the
        // finally block; the new handler holds the request until the latch opens.
        Backend.Handler figures = TestSupport.backend().route("CompanyDataStatistic/ReceivePiecesDetail", call -> {
            left.await();
            return Backend.Reply.fail("A00003");
        });
        try {
            ActivityController<CompanyPaiJianStatisticsActivity> leaving = Robolectric.buildActivity(CompanyPaiJianStatisticsActivity.class).setup();
            leaving.destroy();
            // The dialog is already closed at destroy time, while the request is still pending.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            left.countDown();
            TestSupport.settle();
            // Advancing the main looper a second lets any delayed reaction to the failure run
            // before checking that nothing was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(leaving.get()).getNextStartedActivity());
        } finally {
            // Counting down again is harmless at zero and releases the blocked backend thread if
            // an assertion above failed first.
            left.countDown();
            TestSupport.backend().route("CompanyDataStatistic/ReceivePiecesDetail", figures);
        }
    }
}
