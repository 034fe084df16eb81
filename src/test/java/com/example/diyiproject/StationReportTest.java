/*
 * Robolectric tests that drive the station report screens against the backend from
 * TestSupport.backend(), signed in as station BJ001. They cover the day report's totals and its
 * link to the delivery index, and submitting ticked pickup-remittance rows. They also cover
 * another station's remittance and form views filtered by company, and the month pickup and
 * delivery reports, whose checked values are saved and then read back by a fresh screen. The
 * private helpers work a wheel picker the way the screens expect: find its wheels, turn one so its
 * listener fires, then tap 确定. openPicker and companyReport chain these steps into a screen that
 * is ready to edit.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.TestSupport.latestToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.diyiproject.activity.stationexponent.StationSendPiecesIndexActivity;
import com.example.diyiproject.activity.stationform.DayFormActivity;
import com.example.diyiproject.activity.stationform.LanJianHuiKuanActivity;
import com.example.diyiproject.activity.stationform.LanJianHuiKuanShowActivity;
import com.example.diyiproject.activity.stationform.StationReceiveFormActivity;
import com.example.diyiproject.activity.stationform.StationReceiveFormShowActivity;
import com.example.diyiproject.activity.stationform.StationSendFormActivity;
import com.example.diyiproject.activity.stationform.StationSendFormShowActivity;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.WheelView;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A station's daily report, pickup remittance and month reports, as wangwei of station BJ001. */
@RunWith(RobolectricTestRunner.class)
public class StationReportTest {

    @Before
    public void setUp() {
        // The backend is set up before any screen is built, so the first request from a screen
        // already finds it.
        TestSupport.backend();
        // The login is stored Base64-encoded under login_userinfo, and trim drops the line break
        // that Base64.DEFAULT appends, so the stored text is the bare encoding.
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo",
                Base64.encodeToString("581b5e8285263c282126c51499b5c730".getBytes(), Base64.DEFAULT).trim());
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "station_account", "BJ001");
        // Toasts left over from earlier work are cleared, so each toast assertion sees only what
        // this test caused.
        ShadowToast.reset();
    }

    /**
     * Depth-first and parent-before-children, so the list follows layout order, and an index into
     * it (as pick's wheel number) counts wheels from the top of the dialog.
     */
    private static void views(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, into);
        }
    }

    /** Turns a wheel of the picker now shown as a finger would (its listener hears it), then taps 确定. */
    private static void pick(int wheel, int value) throws Exception {
        // Only the most recently shown dialog is searched, so pick must follow directly on the tap
        // that opened the picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        views(picker.getWindow().getDecorView(), WheelView.class, found);
        // NumberPicker.setValue does not notify its OnValueChangeListener, while the non-public
        // setValueInternal with true does, which is how a finger's turn reaches the picker's
        // selection.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(found.get(wheel), value, true);
        // The list is reused for text views; without clearing it, the wheels would stay in it and
        // the cast to TextView below would throw.
        found.clear();
        views(picker.getWindow().getDecorView(), TextView.class, found);
        // Every view whose text is 确定 gets clicked, so a dialog with one confirm button is tapped
        // exactly once.
        for (View v : found) {
            if ("确定".equals(((TextView) v).getText().toString())) v.performClick();
        }
    }

    /** Taps the view until the company list is in and its picker shows. */
    private static void openPicker(Activity screen, int id) {
        // The tap is repeated on each poll until the latest dialog is a showing OptionsPickerView,
        // so the helper also covers a tap made before the company list has arrived.
        TestSupport.waitFor(() -> {
            screen.findViewById(id).performClick();
            return ShadowDialog.getLatestDialog() instanceof OptionsPickerView && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    public void dayReportCountsTheDaysRecordsAndOpensTheIndices() {
        // setup() with no intent extras leaves the screen on the signed-in station, BJ001.
        DayFormActivity day = Robolectric.buildActivity(DayFormActivity.class).setup().get();
        // The figures arrive asynchronously, so the test waits until the first one is filled
        // before reading any of them.
        TestSupport.waitFor(() -> !text(day, R.id.tv_paijian_num).isEmpty());
        assertEquals("7件", text(day, R.id.tv_paijian_num));
        assertEquals("10.50元", text(day, R.id.tv_paijian_money));
        assertEquals("30.00元", text(day, R.id.tv_daofu_money));
        assertEquals("3件", text(day, R.id.tv_lanjian_num));
        assertEquals("18.00元", text(day, R.id.tv_lanjian_weixin));
        assertEquals("22.00元", text(day, R.id.tv_daofu_alipay));
        assertEquals("8.00元", text(day, R.id.tv_lanjian_money));
        assertEquals("12元/人", text(day, R.id.tv_shouru_index));
        // The index link starts an activity, which Robolectric records rather than launches;
        // getNextStartedActivity pops that intent.
        day.findViewById(R.id.tv_paijian_index).performClick();
        assertEquals(StationSendPiecesIndexActivity.class.getName(),
                shadowOf(day).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remittanceSubmitsTheTickedRowsWhichLeaveThePendingList() {
        LanJianHuiKuanActivity screen = Robolectric.buildActivity(LanJianHuiKuanActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_info);
        // BJ001 starts with two unremitted pickup rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // With nothing ticked, submitting only toasts and sends nothing.
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请勾选要提交的数据", latestToast());

        // getView with a null convertView builds a fresh row bound to item 0. Clicking ll_dianji
        // on it still ticks the item, and the screen's count and sum follow: 1 piece and 8.0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("单号：EM3886224805", text(row, R.id.tv_express_no));
        assertEquals("重量：0.8kg", text(row, R.id.tv_weight));
        row.findViewById(R.id.ll_dianji).performClick();
        assertEquals("1", text(screen, R.id.tv_jianshu_num));
        // tv_money is looked up under tv_jianshu_num's parent, which scopes the search to the sum
        // shown beside the count.
        assertEquals("8.0", text((View) screen.findViewById(R.id.tv_jianshu_num).getParent(), R.id.tv_money));
        screen.findViewById(R.id.btn_confirm).performClick();
        // The submit asks for confirmation; only after the positive button is tapped is the
        // request sent, and the submitted row then drops out of the reloaded list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("单号：SF6521367457", text(list.getAdapter().getView(0, null, list), R.id.tv_express_no));
        // The backend's own record is checked too: the submitted express number now carries
        // HuiKuanStatus "1".
        for (JsonElement s : TestSupport.backend().data.get("station").getAsJsonArray("stations")) {
            for (JsonElement p : s.getAsJsonObject().getAsJsonArray("sent")) {
                if ("EM3886224805".equals(p.getAsJsonObject().get("ExpressNo").getAsString())) {
                    assertEquals("1", p.getAsJsonObject().get("HuiKuanStatus").getAsString());
                }
            }
        }
    }

    @Test
    public void remittanceViewOfAnotherStationAppliesThePickedCompany() throws Exception {
        // The Account and Key extras open the view on station BJ002 instead of the signed-in
        // station.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanJianHuiKuanShowActivity.class)
                .putExtra("Account", "BJ002").putExtra("Key", 2);
        LanJianHuiKuanShowActivity screen = Robolectric.buildActivity(LanJianHuiKuanShowActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_info);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        openPicker(screen, R.id.tv_express_company);
        // The first wheel's first entry is 韵达快递, and choosing it filters the two rows down to that
        // company's one.
        pick(0, 0);
        assertEquals("韵达快递", text(screen, R.id.tv_express_company));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("单号：YD5561272006", text(list.getAdapter().getView(0, null, list), R.id.tv_express_no));
    }

    @Test
    public void reportsOpenedFromTheOverviewShowThatStation() {
        // The intent carries no component; buildActivity fills that in, while the Account and Key
        // extras switch each screen to BJ002, whose day count is 6件.
        Intent intent = new Intent().putExtra("Account", "BJ002").putExtra("Key", 2);
        DayFormActivity day = Robolectric.buildActivity(DayFormActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> !text(day, R.id.tv_paijian_num).isEmpty());
        assertEquals("6件", text(day, R.id.tv_paijian_num));
        openPicker(Robolectric.buildActivity(StationSendFormShowActivity.class, intent).setup().get(), R.id.ll_express_company);
        // The company choices depend on the report: the send form lists four companies for BJ002
        // and the receive form two, each followed by 全部.
        assertArrayEquals(new String[]{"韵达快递", "中通快递", "百世汇通", "京东快递", "全部"}, StationScreens.wheelItems());
        openPicker(Robolectric.buildActivity(StationReceiveFormShowActivity.class, intent).setup().get(), R.id.ll_express_company);
        assertArrayEquals(new String[]{"韵达快递", "中通快递", "全部"}, StationScreens.wheelItems());
    }

    /** The month report screen once its all-companies figures are in (countId), turned to the first company. */
    private static <T extends Activity> T companyReport(Class<T> type, int countId) throws Exception {
        T screen = Robolectric.buildActivity(type).setup().get();
        // countId is filled only once the all-companies figures are in, so the picker is opened
        // only after that load.
        TestSupport.waitFor(() -> !text(screen, countId).isEmpty());
        openPicker(screen, R.id.ll_express_company);
        pick(0, 0);
        // The edit control becomes visible only after a single company is chosen, and the wait
        // ends once it is.
        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_title_edit).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void pickupMonthReportKeepsTheCheckedValues() throws Exception {
        StationReceiveFormActivity report = companyReport(StationReceiveFormActivity.class, R.id.tv_lanjian_num);
        assertEquals("韵达快递", text(report, R.id.tv_express_company));
        // Tapping edit makes the check fields editable; without it, the entries below would not be
        // taken up.
        report.findViewById(R.id.tv_title_edit).performClick();
        ((EditText) report.findViewById(R.id.ed_jijianAmountCheck)).setText("9");
        ((EditText) report.findViewById(R.id.et_zhongzhuanfeiCheck)).setText("");
        // With the 中转费 check field empty, the commit is refused with its toast and nothing is
        // saved.
        report.findViewById(R.id.btn_commit).performClick();
        assertEquals("中转费是否支出不能为空", latestToast());
        ((EditText) report.findViewById(R.id.et_zhongzhuanfeiCheck)).setText("22.5");
        ((EditText) report.findViewById(R.id.et_remarks)).setText("已核对");
        report.findViewById(R.id.btn_commit).performClick();
        assertEquals("提交成功", latestToast());

        // A fresh screen brought to the same company reads the saved checks back from the backend.
        StationReceiveFormActivity again = companyReport(StationReceiveFormActivity.class, R.id.tv_lanjian_num);
        // The saved values load asynchronously, so the test waits for the first one before reading
        // the rest.
        TestSupport.waitFor(() -> text(again, R.id.ed_jijianAmountCheck).equals("9"));
        assertEquals("22.5", text(again, R.id.et_zhongzhuanfeiCheck));
        assertEquals("已核对", text(again, R.id.et_remarks));
    }

    @Test
    public void deliveryMonthReportTakesPastDates() throws Exception {
        StationSendFormActivity report = companyReport(StationSendFormActivity.class, R.id.tv_paijian_num);
        report.findViewById(R.id.tv_title_edit).performClick();
        ((EditText) report.findViewById(R.id.et_jijian_num)).setText("30");
        ((EditText) report.findViewById(R.id.et_paijian_money)).setText("45");
        ((EditText) report.findViewById(R.id.et_shishou_money)).setText("45");
        ((EditText) report.findViewById(R.id.et_zhongzhuanfei)).setText("12");
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // %tF formats the date as year-month-day, which is how the date fields print it; the date
        // is today's month and day one year back.
        String date = String.format("%tF", lastYear);
        for (int id : new int[]{R.id.tv_yingshou_time, R.id.tv_shishou_time}) {
            report.findViewById(id).performClick();
            // The first wheel's value is taken as the year minus 1900, so for 2024 it is turned to
            // 124. The other wheels keep today's month and day, which is why the expected text
            // equals date.
            pick(0, lastYear.get(Calendar.YEAR) - 1900);
            assertEquals(date, text(report, id));
        }
        // Both dates and the four amounts are committed together and then read back by a new
        // screen.
        report.findViewById(R.id.btn_commit).performClick();
        assertEquals("提交成功", latestToast());

        StationSendFormActivity again = companyReport(StationSendFormActivity.class, R.id.tv_paijian_num);
        TestSupport.waitFor(() -> text(again, R.id.tv_yingshou_time).equals(date));
        assertEquals(date, text(again, R.id.tv_shishou_time));
        assertEquals("30", text(again, R.id.et_jijian_num));
    }
}
