/*
 * Drives the manager receive and send statistics screens under Robolectric against the test
 * backend, logged in as the LI user, and checks the numbers on the day, month and year pages
 * against what the backend returns for the same query. The helpers reply, replyArray and result
 * build that query by hand, so the expected figures come from the backend's raw answer and not
 * from the app's own parsing. sum, text and page read those answers and the fragments' views. Each
 * test waits until the day page shows a total before comparing, because the screens fill in
 * asynchronously.
 */
package com.example.diyiproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.diyiproject.activity.managemaster.ReceiveStatisticActivity;
import com.example.diyiproject.activity.managemaster.SendStatisticsActivity;
import com.example.diyiproject.activity.stationexponent.StationPiecesIndexDetailActivity;
import com.example.diyiproject.fragment.DayFragment;
import com.example.diyiproject.fragment.MonthFragment;
import com.example.diyiproject.fragment.YearFragment;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LineChart;
import com.example.diyiproject.view.dialog.base.GridChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Manager statistics and their charts, as 李娜, who sees the 13 stations of common.json. */
@RunWith(RobolectricTestRunner.class)
public class ManageStatisticsTest {
    /**
     * OpenId the tests act as: setUp stores it as the login record, and every reply query sends it
     * as OpenId so the expected data matches what the screen asked for.
     */
    static final String LI = "41484df0919984361c37745c6759c33f";

    @Before
    public void setUp() {
        // The backend is obtained before the login is saved and before any screen starts. The
        // stored value is LI Base64-encoded with Base64.DEFAULT, trimmed of the line break that
        // flag appends.
        TestSupport.backend();
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo",
                Base64.encodeToString(LI.getBytes(), Base64.DEFAULT).trim());
    }

    /** The backend's Result for a POST of these name/value pairs (each value sent Base64, as the app does). */
    static JsonObject reply(String path, String... pairs) throws Exception {
        return result(path, pairs).getAsJsonObject();
    }

    static JsonArray replyArray(String path, String... pairs) throws Exception {
        return result(path, pairs).getAsJsonArray();
    }

    /**
     * pairs alternate name and value, so an odd count fails at pairs[i + 1]. Each value is UTF-8,
     * then Base64, then URL-encoded, because Base64 output can hold '+', '/' and '='. For example
     * "All" becomes "QWxs". Pairs are joined with '&' and no leading separator.
     */
    private static JsonElement result(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(
                    java.util.Base64.getEncoder().encodeToString(pairs[i + 1].getBytes(StandardCharsets.UTF_8)), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.backend().baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST with the body written
        // below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The response body is itself Base64 text. It is decoded to UTF-8 JSON, and only its
        // "Result" member is returned. reply and replyArray then require that member to be an
        // object or an array and throw if it is the other shape.
        String text = new String(java.util.Base64.getDecoder().decode(new String(connection.getInputStream().readAllBytes(),
                StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject().get("Result");
    }

    /**
     * Adds one numeric field over all points; an empty array gives 0. The screens show such totals
     * followed by "件".
     */
    static long sum(JsonArray points, String key) {
        long total = 0;
        for (JsonElement p : points) total += p.getAsJsonObject().get(key).getAsLong();
        return total;
    }

    static String text(Fragment page, int id) {
        // Requires the fragment's view to exist; a fragment without one throws a
        // NullPointerException here.
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
        // Returns the first attached fragment of the requested type and fails the test if the
        // activity has none.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void receiveStatisticsChartDaysMonthsYearsAndOpenOneStation() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(ReceiveStatisticActivity.class).setup().get();
        DayFragment day = page(screen, DayFragment.class);
        // An empty tv_max_value means the first load has not arrived yet.
        TestSupport.waitFor(() -> !text(day, R.id.tv_max_value).isEmpty());
        JsonObject all = reply("DataStatistic/ReceivePiecesDetail", "OpenId", LI, "Province", "All", "City", "All",
                "StationAccount", "All", "ExpressCode", "All");
        JsonArray days = all.getAsJsonArray("Day");
        assertEquals("最近7天数据", text(day, R.id.tv_title_time));
        // tv_max_value holds the sum over all days, not a maximum. tv_average_value starts at the
        // last day's value, index 6 of the seven.
        assertEquals(sum(days, "QTY") + "件", text(day, R.id.tv_max_value));
        assertEquals(days.get(6).getAsJsonObject().get("QTY").getAsString() + "件", text(day, R.id.tv_average_value));
        MonthFragment month = page(screen, MonthFragment.class);
        assertEquals(sum(all.getAsJsonArray("Month"), "QTY") + "件", text(month, R.id.tv_max_value));
        YearFragment year = page(screen, YearFragment.class);
        assertEquals("最近3年数据", text(year, R.id.tv_title_time));
        assertEquals(sum(all.getAsJsonArray("Year"), "QTY") + "件", text(year, R.id.tv_max_value));

        // a tap on the first day's point shows its value and date
        LineChart chart = day.getView().findViewById(R.id.line_chart2);
        // The tap lands in the middle of the first slot: chartLeft plus half of one scaled item
        // width. With chartLeft 40 and width 100, x is 90. Both fields are read by reflection
        // because they are not public.
        Field left = GridChart.class.getDeclaredField("chartLeft");
        left.setAccessible(true);
        Method slot = GridChart.class.getDeclaredMethod("getItemScaledWidth");
        slot.setAccessible(true);
        float x = (Float) left.get(chart) + (Float) slot.invoke(chart) / 2;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        // The chart is drawn once onto an offscreen bitmap after the tap and before its labels are
        // checked.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        JsonObject first = days.get(0).getAsJsonObject();
        assertEquals(first.get("QTY").getAsString() + "件", text(day, R.id.tv_average_value));
        // Time is in seconds, so it is multiplied by 1000 for Date. It is formatted as MM-dd in
        // the default time zone, as the label shows it.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(first.get("Time").getAsLong() * 1000)), text(day, R.id.tv_info2));

        // 北京 / 北京市 / 北京朝阳站: that station's figures and the button to its overview
        screen.findViewById(R.id.tv_title).performClick();
        ManageIndexTest.pick(1, 1, 1);
        // btn_detail becomes visible only after a single station is chosen, so the wait also
        // confirms the pick reached the page.
        TestSupport.waitFor(() -> day.getView().findViewById(R.id.btn_detail).getVisibility() == View.VISIBLE);
        // The same query narrowed to that station's province, city and account codes gives the
        // expected day total.
        JsonObject one = reply("DataStatistic/ReceivePiecesDetail", "OpenId", LI, "Province", "110000", "City", "110100",
                "StationAccount", "BJ001", "ExpressCode", "All");
        assertEquals(sum(one.getAsJsonArray("Day"), "QTY") + "件", text(day, R.id.tv_max_value));
        day.getView().findViewById(R.id.btn_detail).performClick();
        // The detail button must start StationPiecesIndexDetailActivity carrying the station's
        // code and name, with Key 2.
        Intent overview = shadowOf(screen).getNextStartedActivity();
        assertEquals(StationPiecesIndexDetailActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals("BJ001", overview.getStringExtra("code"));
        assertEquals("北京朝阳站", overview.getStringExtra("name"));
        assertEquals(2, overview.getIntExtra("Key", 0));
    }

    @Test
    public void sendStatisticsLabelAllCompaniesOnceAndFilterByOne() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(SendStatisticsActivity.class).setup().get();
        DayFragment day = page(screen, DayFragment.class);
        TestSupport.waitFor(() -> !text(day, R.id.tv_max_value).isEmpty());
        // Before any pick, the company label reads 全部快递.
        assertEquals("全部快递", ((TextView) screen.findViewById(R.id.tv_express)).getText().toString());

        screen.findViewById(R.id.tv_express).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView companies = (ListView) popup.getContentView();
        TestSupport.waitFor(() -> companies.getAdapter().getCount() > 1);
        // Item 1 is the first company after the "all" row. Its name must match the first entry of
        // the backend's station companies, whose Code then filters the send query.
        companies.performItemClick(companies, 1, 1);
        String name = ((TextView) screen.findViewById(R.id.tv_express)).getText().toString();
        JsonObject company = TestSupport.backend().data.get("station").getAsJsonArray("companies").get(0).getAsJsonObject();
        assertEquals(company.get("Name").getAsString(), name);
        JsonObject one = reply("DataStatistic/SendingPiecesDetail", "OpenId", LI, "Province", "All", "City", "All",
                "StationAccount", "All", "ExpressCode", company.get("Code").getAsString());
        TestSupport.waitFor(() -> text(day, R.id.tv_max_value).equals(sum(one.getAsJsonArray("Day"), "QTY") + "件"));
    }
}
