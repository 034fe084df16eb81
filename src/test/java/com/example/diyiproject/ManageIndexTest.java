/*
 * Exercises the area index screens for a manager whose encoded OpenId setUp stores. The tests
 * answer the options pickers and pop menus these screens open, then compare the ranking list with
 * orders and values fetched straight from the backend through ManageStatisticsTest helpers. pick
 * and tap are package-level helpers that CompanyStatisticsTest also uses to answer a picker.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.diyiproject.activity.manageexponent.ManageAveragePiecesIndexActivity;
import com.example.diyiproject.activity.manageexponent.ManageReceivePiecesIndexActivity;
import com.example.diyiproject.activity.manageexponent.ManageSendPiecesIndexActivity;
import com.example.diyiproject.activity.manageexponent.ManageZongHePiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationPiecesIndexDetailActivity;
import com.example.diyiproject.bean.PaiJianIndexBean;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;

/** Area indices, as 李娜, who sees the 13 stations of common.json. */
@RunWith(RobolectricTestRunner.class)
public class ManageIndexTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        // The OpenId is Base64-encoded and trimmed as in the other tests' login setup.
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo",
                Base64.encodeToString("41484df0919984361c37745c6759c33f".getBytes(), Base64.DEFAULT).trim());
    }

    /** Sets the wheels of the picker now shown and taps 确定. */
    static void pick(int option1, int option2, int option3) {
        // The latest dialog is assumed to be the picker. Its three wheels are moved before 确定 is
        // tapped inside its window.
        OptionsPickerView<?> picker = (OptionsPickerView<?>) ShadowDialog.getLatestDialog();
        picker.setSelectOptions(option1, option2, option3);
        tap(picker.getWindow().getDecorView(), "确定");
    }

    static boolean tap(View view, String label) {
        // This is a depth-first search for the first TextView whose text equals the label. It
        // returns performClick's result, so a matching view without a click listener counts as a
        // miss and the search goes on.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    @Test
    public void stationsRankedByIndexFlipOnTapAndOpenTheirOverview() throws Exception {
        Activity screen = Robolectric.buildActivity(ManageSendPiecesIndexActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_paijian_rank);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 13);
        // Once all 13 stations are listed, each adjacent pair is compared as integers. The list
        // must be sorted by Index in descending order, with ties allowed.
        for (int i = 1; i < 13; i++) {
            assertTrue(Integer.parseInt(((PaiJianIndexBean) list.getAdapter().getItem(i - 1)).getIndex())
                    >= Integer.parseInt(((PaiJianIndexBean) list.getAdapter().getItem(i)).getIndex()));
        }
        // Kept so the test can check the flip: after the tap on ll_rank, the former last station
        // must be first, numbered 013.
        PaiJianIndexBean last = (PaiJianIndexBean) list.getAdapter().getItem(12);
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("001", text(top, R.id.tv_account_number));
        assertTrue(text(top, R.id.tv_account_index).endsWith("件/人"));

        screen.findViewById(R.id.ll_rank).performClick();
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("013", text(first, R.id.tv_account_number));
        assertEquals(last.getStationName(), text(first, R.id.tv_account_name));

        // Tapping the first row must open the overview, with that station's account as code and
        // its name as name.
        list.performItemClick(first, 0, 0);
        Intent overview = shadowOf(screen).getNextStartedActivity();
        assertEquals(StationPiecesIndexDetailActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(last.getStationAccount(), overview.getStringExtra("code"));
        assertEquals(last.getStationName(), overview.getStringExtra("name"));

        // 周数据, then this year's first week from the week list: the stations as the backend ranks that week
        screen.findViewById(R.id.ll_time_type_select).performClick();
        Dialog typePicker = ShadowDialog.getLatestDialog();
        pick(1, 0, 0);
        // The time selector may not open a new dialog on the first tap, so it is tapped again
        // until a dialog other than the type picker is shown.
        TestSupport.waitFor(() -> {
            if (ShadowDialog.getLatestDialog() == typePicker) screen.findViewById(R.id.ll_time_select).performClick();
            return ShadowDialog.getLatestDialog() != typePicker;
        });
        pick(1, 0, 0);
        LocalDate today = LocalDate.now();
        // The label and the request date use ISO week-based years: week 1 of the current
        // week-based year, moved to its Monday. Near New Year this year can differ from the
        // calendar year.
        int year = today.get(IsoFields.WEEK_BASED_YEAR);
        LocalDate monday = today.with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, 1).with(DayOfWeek.MONDAY);
        assertEquals(year + "年第1周", text(screen.getWindow().getDecorView(), R.id.tv_time_select));
        JsonArray week = ManageStatisticsTest.replyArray("AreaExponent/PaiJian", "OpenId", ManageStatisticsTest.LI,
                "ProvinceId", "All", "CityId", "All", "TimeType", "1", "Date", monday.toString(), "StationTpye", "0");
        // The ranking is compared position by position with the backend's weekly reply. The wait
        // ends only when all 13 Index values match.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < 13; i++) {
                if (!week.get(i).getAsJsonObject().get("Index").getAsString().equals(
                        ((PaiJianIndexBean) list.getAdapter().getItem(i)).getIndex())) return false;
            }
            return true;
        });
    }

    /** Taps an entry of the pop menu now shown. */
    private static void menu(int position) {
        // The latest popup's content view is taken to be the ListView of menu entries. The click
        // passes the position as both the position and the id.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items, position, position);
    }

    @Test
    public void areaStationTypeAndIndexTypeNarrowTheRanking() throws Exception {
        Activity screen = Robolectric.buildActivity(ManageZongHePiecesIndexActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_paijian_rank);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 13);
        screen.findViewById(R.id.ll_area_select).performClick();
        // The area option 3 shows 广东省 and narrows the ranking from 13 stations to 3. Type menu
        // entry 2 then leaves one station.
        pick(3, 0, 0);
        assertEquals("广东省", text(screen.getWindow().getDecorView(), R.id.tv_area));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        screen.findViewById(R.id.tv_type).performClick();
        menu(2);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("东莞莞城站", ((PaiJianIndexBean) list.getAdapter().getItem(0)).getStationName());

        // 平均指数 by province, then 收入: the areas as the backend averages the income index
        Activity average = Robolectric.buildActivity(ManageAveragePiecesIndexActivity.class).setup().get();
        ListView areas = average.findViewById(R.id.lv_paijian_rank);
        // The average screen lists 7 areas at first. After index type entry 2, the first row must
        // show the backend's first income Index for yesterday, with ExponentType 2, in 元/人.
        TestSupport.waitFor(() -> areas.getAdapter().getCount() == 7);
        average.findViewById(R.id.tv_type).performClick();
        menu(2);
        JsonArray income = ManageStatisticsTest.replyArray("AreaExponent/Average", "OpenId", ManageStatisticsTest.LI,
                "ProvinceId", "All", "CityId", "All", "TimeType", "0", "Date", LocalDate.now().minusDays(1).toString(),
                "ExponentType", "2");
        TestSupport.waitFor(() -> text(areas.getAdapter().getView(0, null, areas), R.id.tv_account_index)
                .equals(income.get(0).getAsJsonObject().get("Index").getAsString() + "元/人"));
    }

    @Test
    public void pickingWeekBeforeTheWeekListHasComeDoesNotCrash() {
        // The backend answers nothing while the test holds it, so the week list can't have come.
        synchronized (TestSupport.backend()) {
            // Both screens pick week data while no reply can arrive. They pass if the label
            // becomes 周数据 without an exception.
            for (Class<? extends Activity> type : new Class[]{ManageReceivePiecesIndexActivity.class,
                    ManageAveragePiecesIndexActivity.class}) {
                Activity screen = Robolectric.buildActivity(type).setup().get();
                screen.findViewById(R.id.ll_time_type_select).performClick();
                pick(1, 0, 0);
                assertEquals("周数据", text(screen.getWindow().getDecorView(), R.id.tv_time_type));
            }
        }
    }
}
