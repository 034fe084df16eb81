/*
 * Exercises a station's settings screens while logged in at SH001 (the attendance test uses
 * BJ002): express companies, customers, number lists, full and part-time staff, and attendance.
 * The tests drive the UI and wait for replies, and several then read the backend's stored station
 * data through entry, which confirms that the change was saved on the server side as well as
 * shown. addInDialog, status and confirm wrap the recurring steps: typing into the add dialog,
 * reading a row's on/off value from its ExpressStatusBean, and pressing the positive button of the
 * latest AlertDialog.
 */
package com.example.diyiproject;

import static com.example.diyiproject.StationScreens.LINA;
import static com.example.diyiproject.StationScreens.LIUYANG;
import static com.example.diyiproject.StationScreens.latestToast;
import static com.example.diyiproject.StationScreens.login;
import static com.example.diyiproject.StationScreens.pick;
import static com.example.diyiproject.StationScreens.row;
import static com.example.diyiproject.StationScreens.rowText;
import static com.example.diyiproject.StationScreens.rows;
import static com.example.diyiproject.StationScreens.station;
import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.StationScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.diyiproject.activity.stationmaster.BlackWhiteListActivity;
import com.example.diyiproject.activity.stationmaster.ClientSettingActivity;
import com.example.diyiproject.activity.stationmaster.ExpressSettingActivity;
import com.example.diyiproject.activity.stationmaster.FullTimerAddActivity;
import com.example.diyiproject.activity.stationmaster.PartTimerActivity;
import com.example.diyiproject.activity.stationmaster.PartTimerAddActivity;
import com.example.diyiproject.activity.stationmaster.PartTimerTimeActivity;
import com.example.diyiproject.activity.stationmaster.StationFullEmployerEditActivity;
import com.example.diyiproject.bean.ExpressStatusBean;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A station's express companies, customers, number lists, staff and attendance, kept by liuyang at SH001. */
@RunWith(RobolectricTestRunner.class)
public class StationSettingsTest {

    /**
     * Scans the stored SH001 array named by list for the first object whose key reads as value,
     * and returns null when nothing matches, which the deletion test relies on. Every element must
     * carry key, because Gson's get returns null for a missing member and getAsString would then
     * throw.
     */
    private static JsonObject entry(String list, String key, String value) {
        for (JsonElement e : station("SH001").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Types into the add dialog that the tap opens, then taps its add button. */
    private static void addInDialog(Activity screen, int addId, String typed) {
        screen.findViewById(addId).performClick();
        // The dialog is taken as the latest one shown, so the tap must open it before this line
        // runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_client)).setText(typed);
        dialog.findViewById(R.id.btn_addclient).performClick();
    }

    /** The on/off status of row i as the list holds it. */
    private static String status(Activity screen, int listId, int i) {
        // The adapter items must be ExpressStatusBean objects, and the status strings compared in
        // these tests are "0" and "1".
        return ((ExpressStatusBean) ((ListView) screen.findViewById(listId)).getAdapter().getItem(i)).getStatus();
    }

    /**
     * An AlertDialog must already be showing; otherwise the latest one is an earlier or absent
     * dialog.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void companiesAreAddedFromTheListAndSwitchedOffForGood() throws Exception {
        login(LIUYANG, "SH001");
        ExpressSettingActivity screen = Robolectric.buildActivity(ExpressSettingActivity.class).setup().get();
        // The company list starts with five rows, and tapping ll_black_select switches it to a
        // list of three.
        waitFor(() -> rows(screen, R.id.lv_express_status) == 5);
        screen.findViewById(R.id.ll_black_select).performClick();
        waitFor(() -> rows(screen, R.id.lv_express_status) == 3);
        // The add button is tapped again on each poll until the latest dialog is an
        // OptionsPickerView, so the test does not depend on when the picker becomes available.
        waitFor(() -> {
            screen.findViewById(R.id.iv_add).performClick();
            return ShadowDialog.getLatestDialog() instanceof OptionsPickerView;
        });
        // Picking item 4 adds that company as the fourth row.
        pick(0, 4);
        waitFor(() -> rows(screen, R.id.lv_express_status) == 4);
        assertEquals("顺丰快递", text(row(screen, R.id.lv_express_status, 3), R.id.tv_express_name));

        // Tapping the row's status icon turns its bean status to "1". Tapping the filter again
        // brings back a list of four whose fourth row still reads "1", so the change outlived the
        // reload.
        row(screen, R.id.lv_express_status, 3).findViewById(R.id.iv_express_status).performClick();
        waitFor(() -> "1".equals(status(screen, R.id.lv_express_status, 3)));
        screen.findViewById(R.id.ll_black_select).performClick();
        waitFor(() -> rows(screen, R.id.lv_express_status) == 4);
        assertEquals("1", status(screen, R.id.lv_express_status, 3));
    }

    @Test
    public void customersAreAddedOnceAndSwitched() {
        login(LIUYANG, "SH001");
        ClientSettingActivity screen = Robolectric.buildActivity(ClientSettingActivity.class).setup().get();
        waitFor(() -> rows(screen, R.id.lv_client_status) == 1);
        // A single space is rejected with the empty-input toast, so whitespace-only names count as
        // empty. A name already stored is refused as a duplicate.
        addInDialog(screen, R.id.iv_add, " ");
        assertEquals("客户不能为空,请重新输入", latestToast());
        addInDialog(screen, R.id.iv_add, "上海便利店");
        assertEquals("操作失败，数据已重复", latestToast());
        addInDialog(screen, R.id.iv_add, "浦东书店");
        // The new customer is appended as row 1.
        waitFor(() -> rows(screen, R.id.lv_client_status) == 2);
        assertEquals("浦东书店", text(row(screen, R.id.lv_client_status, 1), R.id.tv_express_name));
        // Each tap toggles the status, 0 to 1 and back to 0, and after each tap both the adapter
        // bean and the stored entry must agree.
        row(screen, R.id.lv_client_status, 1).findViewById(R.id.iv_express_status).performClick();
        waitFor(() -> "1".equals(status(screen, R.id.lv_client_status, 1)));
        assertEquals("1", entry("customers", "Name", "浦东书店").get("Status").getAsString());
        row(screen, R.id.lv_client_status, 1).findViewById(R.id.iv_express_status).performClick();
        waitFor(() -> "0".equals(status(screen, R.id.lv_client_status, 1)));
        assertEquals("0", entry("customers", "Name", "浦东书店").get("Status").getAsString());
    }

    @Test
    public void leavingBeforeAnAddIsAnsweredReloadsNothing() {
        login(LIUYANG, "SH001");
        // The add route answers ok with an empty body, and its previous handler is restored in
        // finally.
        server.Backend.Handler add = TestSupport.backend().route("StationCustomer/Add", call -> server.Backend.Reply.ok(""));
        try {
            ActivityController<ClientSettingActivity> controller = Robolectric.buildActivity(ClientSettingActivity.class).setup();
            waitFor(() -> rows(controller.get(), R.id.lv_client_status) > 0);
            addInDialog(controller.get(), R.id.iv_add, "静安花店");
            // The activity is destroyed before the add reply is handled. settle runs the pending
            // work, after which no LoadingDialog may be the latest dialog, so nothing was reloaded
            // for the destroyed screen.
            controller.destroy();
            TestSupport.settle();
            assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        } finally {
            TestSupport.backend().route("StationCustomer/Add", add);
        }
    }

    @Test
    public void numbersAreListedAddedOnceAndDeleted() {
        login(LIUYANG, "SH001");
        BlackWhiteListActivity screen = Robolectric.buildActivity(BlackWhiteListActivity.class).setup().get();
        // The first list holds one stored number. ll_black_select switches to the second list,
        // whose title text changes.
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 1);
        assertEquals("18600002222", text(row(screen, R.id.lv_name_list_show, 0), R.id.tv_account_name));
        screen.findViewById(R.id.ll_black_select).performClick();
        assertEquals("黄名单", text(screen, R.id.tv_select));
        addInDialog(screen, R.id.tv_add, "");
        assertEquals("输入不能为空,请重新输入", latestToast());
        // The number shown in the first list is refused as a duplicate in the second list too, so
        // duplicates are checked across both lists.
        addInDialog(screen, R.id.tv_add, "18600002222");
        assertEquals("操作失败，数据已重复", latestToast());
        addInDialog(screen, R.id.tv_add, "13511112222");
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 1);
        // The added number is stored with Category "1". Tapping tv_account_index deletes it, and
        // entry then finds nothing.
        assertEquals("1", entry("numbers", "PhoneNumber", "13511112222").get("Category").getAsString());
        row(screen, R.id.lv_name_list_show, 0).findViewById(R.id.tv_account_index).performClick();
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 0);
        assertEquals(null, entry("numbers", "PhoneNumber", "13511112222"));
    }

    @Test
    public void twoNumbersDeletedBeforeEitherAnswerLeaveTheThird() {
        login(LIUYANG, "SH001");
        BlackWhiteListActivity screen = Robolectric.buildActivity(BlackWhiteListActivity.class).setup().get();
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 1);
        screen.findViewById(R.id.ll_black_select).performClick();
        // The numbers 13511110001 to 13511110003 are added one at a time, waiting after each for
        // the row count to reach 1, 2 and 3.
        for (int added = 1; added <= 3; added++) {
            addInDialog(screen, R.id.tv_add, "1351111000" + added);
            final int count = added;
            waitFor(() -> rows(screen, R.id.lv_name_list_show) == count);
        }
        String third = text(row(screen, R.id.lv_name_list_show, 2), R.id.tv_account_name);
        // Rows 0 and 1 are tapped before either delete is answered, so row 1 still holds the
        // second number. The list must fall to one row, holding the number first seen at row 2.
        row(screen, R.id.lv_name_list_show, 0).findViewById(R.id.tv_account_index).performClick();
        row(screen, R.id.lv_name_list_show, 1).findViewById(R.id.tv_account_index).performClick();
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 1);
        assertEquals(third, text(row(screen, R.id.lv_name_list_show, 0), R.id.tv_account_name));
        row(screen, R.id.lv_name_list_show, 0).findViewById(R.id.tv_account_index).performClick();
        waitFor(() -> rows(screen, R.id.lv_name_list_show) == 0);
    }

    @Test
    public void staffAddedCheckingEachFieldInTurn() throws Exception {
        login(LIUYANG, "SH001");
        FullTimerAddActivity full = Robolectric.buildActivity(FullTimerAddActivity.class).setup().get();
        // Each commit reports only the first missing or wrong field, in the order name, age, hire
        // date, phone present, phone valid.
        full.findViewById(R.id.tv_commit).performClick();
        assertEquals("姓名不能为空,请重新输入", latestToast());
        ((EditText) full.findViewById(R.id.et_full_name)).setText("孔亮");
        full.findViewById(R.id.tv_commit).performClick();
        assertEquals("年龄不能为空,请重新输入", latestToast());
        ((EditText) full.findViewById(R.id.et_full_age)).setText("30");
        full.findViewById(R.id.tv_commit).performClick();
        assertEquals("入职时间不能为空,请重新输入", latestToast());
        full.findViewById(R.id.tv_full_time).performClick();
        pick(0, 2020 - 1900);
        full.findViewById(R.id.tv_commit).performClick();
        assertEquals("手机号码不能为空,请重新输入", latestToast());
        ((EditText) full.findViewById(R.id.et_full_tel)).setText("1390003000");
        full.findViewById(R.id.tv_commit).performClick();
        assertEquals("输入的手机号码有误,请重新输入", latestToast());
        ((EditText) full.findViewById(R.id.et_full_tel)).setText("13900030009");
        full.findViewById(R.id.tv_commit).performClick();
        assertEquals("添加成功", latestToast());
        assertTrue(full.isFinishing());
        // The stored HireDate must equal the text the date picker put into tv_full_time.
        assertEquals(text(full, R.id.tv_full_time), entry("employees", "Phone", "13900030009").get("HireDate").getAsString());

        // The part-time form needs no age or hire date: after the name, only the phone is
        // demanded, and the record is stored with WorkType "1".
        PartTimerAddActivity part = Robolectric.buildActivity(PartTimerAddActivity.class).setup().get();
        ((EditText) part.findViewById(R.id.et_part_name)).setText("严冬");
        part.findViewById(R.id.tv_commit).performClick();
        assertEquals("手机号码不能为空,请重新输入", latestToast());
        ((EditText) part.findViewById(R.id.et_part_tel)).setText("13900030010");
        part.findViewById(R.id.tv_commit).performClick();
        assertEquals("添加成功", latestToast());
        assertEquals("1", entry("employees", "Phone", "13900030010").get("WorkType").getAsString());
    }

    @Test
    public void staffEditedAndRemovedFromTheList() throws Exception {
        login(LIUYANG, "SH001");
        ActivityController<PartTimerActivity> controller = Robolectric.buildActivity(PartTimerActivity.class).setup();
        PartTimerActivity list = controller.get();
        waitFor(() -> rows(list, R.id.lv_part_timer_show) >= 2);
        assertEquals("褚明", text(row(list, R.id.lv_part_timer_show, 0), R.id.tv_part_timer_name));

        // btnEdit starts the editor through an intent, which is built into
        // StationFullEmployerEditActivity here. The editor shows the stored HireDate before the
        // rename.
        row(list, R.id.lv_part_timer_show, 0).findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        StationFullEmployerEditActivity editor = Robolectric.buildActivity(StationFullEmployerEditActivity.class, edit).setup().get();
        String hired = text(editor, R.id.tv_full_time);
        assertEquals(entry("employees", "Name", "褚明").get("HireDate").getAsString(), hired);
        ((EditText) editor.findViewById(R.id.et_full_name)).setText("褚明远");
        editor.findViewById(R.id.btn_commit).performClick();
        assertEquals("修改成功", latestToast());

        // Cycling the list activity through pause, stop, restart, start and resume makes it
        // reload, which shows the new name. The stored HireDate must stay unchanged by the rename.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> "褚明远".equals(rowText(list, R.id.lv_part_timer_show, 0, R.id.tv_part_timer_name)));
        assertEquals(hired, entry("employees", "Name", "褚明远").get("HireDate").getAsString());
        int before = rows(list, R.id.lv_part_timer_show);
        // Deleting asks for confirmation with the employee's name in the title. After confirming,
        // the list loses one row while the stored entry stays, with a Left field added.
        row(list, R.id.lv_part_timer_show, 1).findViewById(R.id.btnDelete).performClick();
        assertEquals("确定移除沈秀兰吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        waitFor(() -> rows(list, R.id.lv_part_timer_show) == before - 1);
        assertTrue(entry("employees", "Name", "沈秀兰").has("Left"));
    }

    @Test
    public void attendanceEnteredInEditModeAndSubmitted() {
        // At BJ002, the attendance list holds one unchecked row.
        login(LINA, "BJ002");
        PartTimerTimeActivity screen = Robolectric.buildActivity(PartTimerTimeActivity.class).setup().get();
        waitFor(() -> rows(screen, R.id.lv_part_time_list) == 1);
        assertEquals("未打卡", text(row(screen, R.id.lv_part_time_list, 0), R.id.tv_part_time_show));
        // 提交 outside edit mode does nothing, and must not block the submit below
        screen.findViewById(R.id.btn_commit).performClick();
        // In edit mode the row's check box is ticked. Switching the filter while edits are pending
        // raises an AlertDialog, and confirming it leaves the pending edit in place, which the
        // submit and confirm that follow then send.
        screen.findViewById(R.id.tv_edit).performClick();
        row(screen, R.id.lv_part_time_list, 0).findViewById(R.id.check_time_sub).performClick();
        screen.findViewById(R.id.ll_part_select).performClick();
        assertEquals("您还没提交数据或者没有取消编辑，请先提交或者取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        screen.findViewById(R.id.btn_commit).performClick();
        confirm();
        waitFor(() -> "已打卡".equals(rowText(screen, R.id.lv_part_time_list, 0, R.id.tv_part_time_show)));

        screen.findViewById(R.id.ll_part_select).performClick();
        waitFor(() -> "0小时".equals(rowText(screen, R.id.lv_part_time_list, 0, R.id.tv_part_time_show)));
        screen.findViewById(R.id.tv_edit).performClick();
        // Appending 1 and then 3 makes the field read 13, over the 12-hour limit, which raises the
        // toast. 6.5 is accepted and shown as 6.5小时 after the submit.
        EditText hours = (EditText) row(screen, R.id.lv_part_time_list, 0).findViewById(R.id.et_part_time);
        hours.append("1");
        hours.append("3");
        assertEquals("兼职时间不能大于12小时", latestToast());
        hours.setText("6.5");
        screen.findViewById(R.id.btn_commit).performClick();
        confirm();
        waitFor(() -> "6.5小时".equals(rowText(screen, R.id.lv_part_time_list, 0, R.id.tv_part_time_show)));
    }
}
