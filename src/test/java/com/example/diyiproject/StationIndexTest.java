/*
 * Checks the station index screens by comparing what their day, week and month fragments show with
 * the same index asked of the backend directly. answer() repeats the screen's request outside the
 * app, so the expected maximum, last value and time are computed from the reply instead of being
 * written into the test. Each test waits until all three fragments exist and one of them shows its
 * unit. It then finds each fragment's view by class and reads its labels.
 */
package com.example.diyiproject;

import static com.example.diyiproject.StationScreens.LINA;
import static com.example.diyiproject.StationScreens.laidOut;
import static com.example.diyiproject.StationScreens.WANGWEI;
import static com.example.diyiproject.StationScreens.login;
import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.StationScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.diyiproject.activity.stationexponent.StationSendPiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationZongHePiecesIndexActivity;
import com.example.diyiproject.fragment.stationindexfragemnt.StationDayIndexFragment;
import com.example.diyiproject.fragment.stationindexfragemnt.StationMonthIndexFragment;
import com.example.diyiproject.fragment.stationindexfragemnt.StationWeekIndexFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A station's indices by day, week and month. */
@RunWith(RobolectricTestRunner.class)
public class StationIndexTest {

    /** The index the replacement backend answers for the station, asked for directly. */
    private static JsonObject answer(String path, String openId, String account) throws Exception {
        // Both form fields are Base64-encoded and then URL-encoded; the reply body is itself
        // Base64, decoded before the JSON is parsed, and only its Result object is returned.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("OpenId=" + URLEncoder.encode(Base64.getEncoder().encodeToString(openId.getBytes()), "UTF-8")
                    + "&StationAccount=" + URLEncoder.encode(Base64.getEncoder().encodeToString(account.getBytes()), "UTF-8")).getBytes());
        }
        String body = new String(Base64.getDecoder().decode(c.getInputStream().readAllBytes()), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Result");
    }

    private static View page(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class wins; getView() is null for a fragment that
            // has no view.
            if (type.isInstance(f)) return f.getView();
        }
        // Failing with the class as the message names the missing page in the test report.
        throw new AssertionError(type);
    }

    private static int max(JsonArray points) {
        // Starting at 0 means an empty series, or one with only negative Index values, gives 0;
        // for Index values 3, 9 and 5 the result is 9.
        int max = 0;
        for (JsonElement p : points) max = Math.max(max, p.getAsJsonObject().get("Index").getAsInt());
        return max;
    }

    private static String last(JsonArray points, String key) {
        // Reads the final point of the series; an empty array makes get(-1) throw.
        return points.get(points.size() - 1).getAsJsonObject().get(key).getAsString();
    }

    @Test
    public void sendIndexOfTheOwnStationByDayWeekAndMonth() throws Exception {
        login(WANGWEI, "BJ001");
        StationSendPiecesIndexActivity screen = laidOut(Robolectric.buildActivity(StationSendPiecesIndexActivity.class));
        // The month page showing its 件/人 unit is taken as the sign that the data has been bound,
        // so the checks below do not race the reply.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() == 3
                && text(page(screen, StationMonthIndexFragment.class), R.id.tv_max_value).endsWith("件/人"));
        JsonObject index = answer("StationExponent/PaiJian", WANGWEI, "BJ001");
        View day = page(screen, StationDayIndexFragment.class);
        assertEquals("最近7天数据", text(day, R.id.tv_title_time));
        // The day page shows the series maximum followed by 件/人, and the last point's Index
        // followed by 件 as its average label.
        assertEquals(max(index.getAsJsonArray("Day")) + "件/人", text(day, R.id.tv_max_value));
        assertEquals(last(index.getAsJsonArray("Day"), "Index") + "件", text(day, R.id.tv_average_value));
        assertEquals(last(index.getAsJsonArray("Day"), "Time"), text(day, R.id.tv_info2));
        View week = page(screen, StationWeekIndexFragment.class);
        assertEquals("最近6周数据", text(week, R.id.tv_title_time));
        String monday = last(index.getAsJsonArray("Week"), "Time");
        // substring(5) drops the first five characters of the last week's Time, and six characters
        // are compared, so for a ten-character yyyy-MM-dd value the page must start with MM-dd~.
        assertEquals(monday.substring(5) + "~", text(week, R.id.tv_info2).substring(0, 6));
        View month = page(screen, StationMonthIndexFragment.class);
        assertEquals("最近12个月数据", text(month, R.id.tv_title_time));
        assertEquals(max(index.getAsJsonArray("Month")) + "件/人", text(month, R.id.tv_max_value));
    }

    @Test
    public void compositeIndexOfAStationOpenedFromTheOverview() throws Exception {
        login(LINA, "GZ001");
        // Account SH001 with Key 2 asks for another station, as the overview does; answer() below
        // uses the same account so the expected values match.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationZongHePiecesIndexActivity.class)
                .putExtra("Account", "SH001").putExtra("Key", 2);
        StationZongHePiecesIndexActivity screen = laidOut(Robolectric.buildActivity(StationZongHePiecesIndexActivity.class, intent));
        // The composite index uses 绩效 as its unit instead of 件.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() == 3
                && text(page(screen, StationDayIndexFragment.class), R.id.tv_max_value).endsWith("绩效"));
        JsonArray days = answer("StationExponent/ZongHe", LINA, "SH001").getAsJsonArray("Day");
        View day = page(screen, StationDayIndexFragment.class);
        assertEquals("最大绩效", text(day, R.id.tv_info));
        assertEquals(max(days) + "绩效", text(day, R.id.tv_max_value));
        assertEquals(last(days, "Index") + "绩效", text(day, R.id.tv_average_value));
    }
}
