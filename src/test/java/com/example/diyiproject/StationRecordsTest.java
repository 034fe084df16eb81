/*
 * Drives a station's record screens through Robolectric against the backend that TestSupport
 * exposes. Each test logs in with StationScreens.login, builds an activity with the extras it
 * reads, then uses waitFor until the asynchronous replies have filled a list before checking row
 * views, toasts, dialogs or the next started intent. Two tests change shared backend state, either
 * a route handler or the menu data, and undo the change in a finally block so it stays within that
 * test.
 */
package com.example.diyiproject;

import static com.example.diyiproject.StationScreens.LINA;
import static com.example.diyiproject.StationScreens.LIUYANG;
import static com.example.diyiproject.StationScreens.WANGWEI;
import static com.example.diyiproject.StationScreens.latestToast;
import static com.example.diyiproject.StationScreens.login;
import static com.example.diyiproject.StationScreens.pick;
import static com.example.diyiproject.StationScreens.row;
import static com.example.diyiproject.StationScreens.rowText;
import static com.example.diyiproject.StationScreens.rows;
import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.StationScreens.waitFor;
import static com.example.diyiproject.StationScreens.wheelItems;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.stationexponent.StationPiecesIndexDetailActivity;
import com.example.diyiproject.activity.stationform.DayFormActivity;
import com.example.diyiproject.activity.stationmaster.ConnectShowActivity;
import com.example.diyiproject.activity.stationmaster.ConnectUpActivity;
import com.example.diyiproject.activity.stationmaster.DianDanDetailActivity;
import com.example.diyiproject.activity.stationmaster.JiJianDetailActivity;
import com.example.diyiproject.activity.stationmaster.PartTimerTimeShowActivity;
import com.example.diyiproject.activity.stationmaster.QianDanDetailActivity;
import com.example.diyiproject.activity.stationmaster.WenTiDetailActivity;
import com.example.diyiproject.activity.stationmaster.ZhiLiuDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A station's parcel records, handover, overview and attendance view. */
@RunWith(RobolectricTestRunner.class)
public class StationRecordsTest {

    /**
     * setup() runs the activity through create, start and resume. A non-null account is sent as
     * "Account" together with "Key" 2, the same pair the overview test expects the overview to
     * send to its reports. With null, no extras are added.
     */
    private static <T extends Activity> T open(Class<T> screen, String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (account != null) intent.putExtra("Account", account).putExtra("Key", 2);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void checkInsOfTheOwnStationTodayAndAFutureStartRefused() throws Exception {
        login(WANGWEI, "BJ001");
        // The own-station detail screen is opened without an account, and seven records are
        // expected, with the first row labelled NO.7.
        DianDanDetailActivity screen = open(DianDanDetailActivity.class, null);
        waitFor(() -> rows(screen, R.id.lv_show) == 7);
        View first = row(screen, R.id.lv_show, 0);
        assertEquals("NO.7", text(first, R.id.tv_num));
        assertEquals("收件人：杨丽", text(first, R.id.tv_phone));
        assertEquals("圆通速递", text(first, R.id.tv_cpmpany));
        assertEquals("YT1207388624", text(first, R.id.tv_expressno));
        assertEquals("签收", text(first, R.id.tv_status));

        // Picks an item in the first wheel by a 1900-based offset, the same scheme as 2020 - 1900
        // in the staff test. For a current year Y the index Y + 1 - 1900 selects Y + 1, a start in
        // the future, which the screen refuses with a toast.
        screen.findViewById(R.id.rl_setStartTime).performClick();
        pick(0, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1 - 1900);
        assertEquals("请先选择正确的时间", latestToast());
    }

    @Test
    public void anotherStationsSignedProblemStrandedAndSentParcelsFromTheOverview() throws Exception {
        login(LINA, "BJ001");
        // While logged in at BJ001, the four record screens are opened with GZ001 as Account, so
        // they show the other station's records.
        Activity signed = open(QianDanDetailActivity.class, "GZ001");
        Activity problems = open(WenTiDetailActivity.class, "GZ001");
        Activity stranded = open(ZhiLiuDetailActivity.class, "GZ001");
        Activity sent = open(JiJianDetailActivity.class, "GZ001");
        // The four screens load at the same time, so one waitFor checks every count together and
        // does not wait for each in turn.
        waitFor(() -> rows(signed, R.id.lv_show) == 1 && rows(problems, R.id.lv_show) == 3
                && rows(stranded, R.id.lv_show) == 1 && rows(sent, R.id.lv_show) == 3);
        assertEquals("签单数", text(signed, R.id.tv_title));
        // The problem list mixes statuses, so both the first and the third row are checked.
        assertEquals("退回", text(row(problems, R.id.lv_show, 0), R.id.tv_status));
        assertEquals("拒收", text(row(problems, R.id.lv_show, 2), R.id.tv_status));
        assertEquals("滞留", text(row(stranded, R.id.lv_show, 0), R.id.tv_status));
        View first = row(sent, R.id.lv_show, 0);
        assertEquals("寄件人：吴涛", text(first, R.id.tv_phone));
        assertEquals("信息：2.1kg  ¥12", text(first, R.id.tv_info));
        assertEquals("优速快递", text(first, R.id.tv_cpmpany));
        // 寄件 lists the station's companies for sending (Category 1), not those it delivers for
        sent.findViewById(R.id.rl_setCompany).performClick();
        // The company wheel starts with the 全部 entry, followed by the station's own companies.
        assertArrayEquals(new String[]{"全部", "中通快递", "顺丰快递", "优速快递"}, wheelItems());
    }

    @Test
    public void aCompanyWithoutRecordsShowsTheEmptyPicture() throws Exception {
        login(WANGWEI, "BJ001");
        DianDanDetailActivity screen = open(DianDanDetailActivity.class, null);
        waitFor(() -> rows(screen, R.id.lv_show) == 7);
        screen.findViewById(R.id.rl_setCompany).performClick();
        // Item 2 of the company wheel is confirmed to be the expected company before it is picked,
        // so the filter that follows surely names a company without records.
        assertEquals("中通快递", wheelItems()[2]);
        pick(0, 2);
        screen.findViewById(R.id.btn_tijiao).performClick();
        // After submitting, the screen swaps the list for the iv_data_sorry picture: the list is
        // set to GONE and keeps zero rows.
        waitFor(() -> screen.findViewById(R.id.iv_data_sorry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.lv_show).getVisibility());
        assertEquals(0, rows(screen, R.id.lv_show));
    }

    @Test
    public void anEmptyReplyOnlyClosesTheLoadingDialog() {
        login(WANGWEI, "BJ001");
        // The records route is replaced so it answers 200 with an empty text body. The handler
        // that route returns is kept in records and put back in finally.
        server.Backend.Handler records = TestSupport.backend().route("RealTimeData/StationDianDanDetail",
                call -> server.Backend.Reply.status(200, "text/plain", ""));
        try {
            DianDanDetailActivity screen = open(DianDanDetailActivity.class, null);
            // The test passes once the latest dialog has stopped showing, and the list must still
            // hold no rows.
            waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, rows(screen, R.id.lv_show));
        } finally {
            TestSupport.backend().route("RealTimeData/StationDianDanDetail", records);
        }
    }

    @Test
    public void anExpiredLoginLeadsToTheLoginScreen() {
        // Logging in as "expired" makes the screen show the timeout toast and start LoginActivity
        // as its next activity.
        login("expired", "BJ001");
        ConnectShowActivity screen = open(ConnectShowActivity.class, "BJ001");
        assertEquals("登录超时，请重新登录", latestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void handoverCountsChangeBySubmittedInAndOutCounts() {
        login(LIUYANG, "SH001");
        ConnectUpActivity screen = open(ConnectUpActivity.class, null);
        // The handover list holds five company rows, and the first starts at a total of 9.
        waitFor(() -> rows(screen, R.id.lv_connect) == 5);
        assertEquals("韵达快递", text(row(screen, R.id.lv_connect, 0), R.id.tv_company));
        assertEquals("9", text(row(screen, R.id.lv_connect, 0), R.id.tv_total));
        // 提交 outside edit mode does nothing, and must not block a later submit
        screen.findViewById(R.id.btn_commit).performClick();
        // tv_title_edit enters edit mode, which makes the edit_add and edit_remove fields in each
        // row count on submit.
        screen.findViewById(R.id.tv_title_edit).performClick();
        ((android.widget.EditText) row(screen, R.id.lv_connect, 0).findViewById(R.id.edit_add)).setText("3");
        ((android.widget.EditText) row(screen, R.id.lv_connect, 1).findViewById(R.id.edit_remove)).setText("2");
        screen.findViewById(R.id.btn_commit).performClick();
        // Submitting opens a confirmation AlertDialog, and the data is sent only through its
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("提交数据成功", latestToast());
        // The totals come back after a reload, so rowText is polled. Adding 3 to the first row
        // gives 9 + 3 = 12, and removing 2 from the second row leaves 14.
        waitFor(() -> "12".equals(rowText(screen, R.id.lv_connect, 0, R.id.tv_total)));
        assertEquals("14", text(row(screen, R.id.lv_connect, 1), R.id.tv_total));

        // Logging in at BJ001 and opening the handover view for SH001 shows the same total of 12
        // to another station.
        login(LINA, "BJ001");
        ConnectShowActivity show = open(ConnectShowActivity.class, "SH001");
        waitFor(() -> rows(show, R.id.lv_connect_show) == 5);
        assertEquals("韵达快递", text(row(show, R.id.lv_connect_show, 0), R.id.tv_expressname_show));
        assertEquals("12", text(row(show, R.id.lv_connect_show, 0), R.id.tv_number_show));
    }

    @Test
    public void overviewShowsTheStationAndOpensItsReportsForIt() {
        login(LINA, "GZ001");
        // The overview is started with "name" and "code" extras, not with "Account", and its six
        // sections appear as rows of lv_station_detail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationPiecesIndexDetailActivity.class)
                .putExtra("name", "北京朝阳站").putExtra("code", "BJ001");
        Activity screen = Robolectric.buildActivity(StationPiecesIndexDetailActivity.class, intent).setup().get();
        waitFor(() -> rows(screen, R.id.lv_station_detail) == 6);
        assertEquals("北京朝阳站", text(screen, R.id.tv_status));
        assertEquals("王伟", text(screen, R.id.tv_title));
        assertEquals("1288.50元", text(screen, R.id.tv_money));
        assertEquals("2组", text(screen, R.id.tv_box_qty));
        assertEquals("5人", text(screen, R.id.tv_empolyqty));
        View realTime = row(screen, R.id.lv_station_detail, 0);
        assertEquals("实时数据", text(realTime, R.id.tv_station_detail_type));
        ListView figures = (ListView) realTime.findViewById(R.id.lv_station_detail_info);
        String[] shown = new String[5];
        // Each figure is read by asking the nested adapter of the real-time section for its view
        // at position i.
        for (int i = 0; i < 5; i++) shown[i] = text(figures.getAdapter().getView(i, null, figures), R.id.tv_number);
        assertArrayEquals(new String[]{"7", "5", "1", "0", "3"}, shown);

        // The fourth section lists the reports. Clicking its item 2 (position 2, id 2) must start
        // DayFormActivity with the overview's code as Account and Key 2.
        ListView reports = (ListView) row(screen, R.id.lv_station_detail, 3).findViewById(R.id.lv_station_detail_info);
        assertEquals("日报表", reports.getAdapter().getItem(2));
        reports.performItemClick(null, 2, 2);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DayFormActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BJ001", next.getStringExtra("Account"));
        assertEquals(2, next.getIntExtra("Key", 0));
    }

    @Test
    public void aSixthRealTimeFigureIsShownToo() {
        login(LINA, "GZ001");
        // The sixth figure is appended to the shared menu data, to the ChildMenus of the first
        // station menu, and removed again in finally. The overview then has to render a sixth row
        // in the real-time section, showing 0.
        JsonArray figures = TestSupport.backend().data.get("common").getAsJsonObject("menuSets")
                .getAsJsonArray("station").get(0).getAsJsonObject().getAsJsonArray("ChildMenus");
        JsonObject sixth = new JsonObject();
        sixth.addProperty("Name", "面单数");
        figures.add(sixth);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationPiecesIndexDetailActivity.class)
                    .putExtra("name", "北京朝阳站").putExtra("code", "BJ001");
            Activity screen = Robolectric.buildActivity(StationPiecesIndexDetailActivity.class, intent).setup().get();
            waitFor(() -> rows(screen, R.id.lv_station_detail) == 6);
            ListView shown = (ListView) row(screen, R.id.lv_station_detail, 0).findViewById(R.id.lv_station_detail_info);
            assertEquals("0", text(shown.getAdapter().getView(5, null, shown), R.id.tv_number));
        } finally {
            figures.remove(sixth);
        }
    }

    @Test
    public void attendanceOfAStationReadOnly() {
        login(LINA, "GZ001");
        // Attendance of BJ001 is viewed from a GZ001 login. It starts with three rows showing
        // check-in status, and tapping ll_part_select switches to two rows showing hours.
        PartTimerTimeShowActivity screen = open(PartTimerTimeShowActivity.class, "BJ001");
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 3);
        assertEquals("赵伟", text(row(screen, R.id.lv_name_list_show, 0), R.id.tv_part_timer_name));
        assertEquals("已打卡", text(row(screen, R.id.lv_name_list_show, 0), R.id.tv_part_time));
        assertEquals("未打卡", text(row(screen, R.id.lv_name_list_show, 1), R.id.tv_part_time));
        screen.findViewById(R.id.ll_part_select).performClick();
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 2);
        assertEquals("4小时", text(row(screen, R.id.lv_name_list_show, 0), R.id.tv_part_time));
        assertEquals("0小时", text(row(screen, R.id.lv_name_list_show, 1), R.id.tv_part_time));
    }
}
