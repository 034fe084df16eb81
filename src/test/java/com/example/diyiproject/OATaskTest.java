/*
 * Exercises the OA task screens (lists, search, detail actions, comments, new tasks, people picker
 * and statistics) against the backend's task data. The task, state, lastComment and executing
 * helpers read the live backend JSON, so assertions compare what the screens did with what the
 * server stored. click idles the main looper after each click so its effects and the re-enabled
 * ButterKnife debounce are in place for the next step. next checks the started intent and builds
 * that activity from it, chaining screens as the app does. Tests change seeded tasks through the
 * screens, and only the comment test puts a state back itself.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.find;
import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.TestSupport.login;
import static com.example.diyiproject.TestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.diyiproject.activity.oapackage.NewProjectActivity;
import com.example.diyiproject.activity.oapackage.OACompleteActivity;
import com.example.diyiproject.activity.oapackage.OAInfoActivity;
import com.example.diyiproject.activity.oapackage.OAMainActivity;
import com.example.diyiproject.activity.oapackage.OASearchResultActivity;
import com.example.diyiproject.activity.oapackage.SelectPeopleActivity;
import com.example.diyiproject.activity.oapackage.TaskStatisticsActivity;
import com.example.diyiproject.activity.oapackage.TaskStatisticsListActivity;
import com.example.diyiproject.activity.oapackage.ZhuanJiaoActivity;
import com.example.diyiproject.bean.LinkmanBean;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** OA tasks: lists, search, detail and actions, comments, create, pick people, statistics. */
@RunWith(RobolectricTestRunner.class)
public class OATaskTest {
    /** 王伟 (Id 1) and 李娜 (Id 2) of common.json. */
    private static final String WANG = "581b5e8285263c282126c51499b5c730";
    private static final String LI = "41484df0919984361c37745c6759c33f";

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Clearing toasts makes latestToast report only this test's messages.
        ShadowToast.reset();
        // ButterKnife ignores a click until the main looper has run the one before; a test may end between them
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        // The debounce flag is a private static field, so it is made accessible and set with a
        // null receiver.
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * Idling runs what the click posted to the main looper, including the debounce reset, before
     * the next step.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search over the live task array; the object returned is the stored one, so
     * addProperty on it changes what the server sees.
     */
    private static JsonObject task(int id) {
        for (JsonElement e : TestSupport.backend().data.get("task").getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no task " + id);
    }

    private static int state(int id) {
        return task(id).get("State").getAsInt();
    }

    /**
     * Takes the last element of the comments array; a task with no comments throws
     * IndexOutOfBoundsException.
     */
    private static JsonObject lastComment(int id) {
        JsonArray comments = task(id).getAsJsonArray("comments");
        return comments.get(comments.size() - 1).getAsJsonObject();
    }

    /** Tasks of a user as executor (category 0), in a state or in any (null), as the backend stores them. */
    private static int executing(String userId, Integer state) {
        int n = 0;
        for (JsonElement e : TestSupport.backend().data.get("task").getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (userId.equals(t.get("ExecutePeopleId").getAsString())
                    && (state == null || t.get("State").getAsInt() == state)) n++;
        }
        return n;
    }

    private static void confirmPicker() {
        // Assumes the latest dialog is the picker just opened, and taps its "确定" text.
        Dialog picker = ShadowDialog.getLatestDialog();
        click(find(picker.getWindow().getDecorView(), "确定"));
    }

    /** A drag from y0 to y1 (up when y1 < y0). */
    private static void pull(View layout, int y0, int y1) {
        // All events share one timestamp; the layout only sees positions.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Moves go in 40px steps and stop when y equals y1, so y1 - y0 must be a multiple of 40 or
        // y steps past y1 and the loop does not stop; 600 to 200 is ten moves.
        for (int y = y0; y != y1; y += y1 > y0 ? 40 : -40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    private static View page(OAMainActivity screen, int category) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "id" argument; a fragment without arguments would throw
            // NullPointerException here.
            if (f.getArguments().getInt("id") == category) return f.getView();
        }
        throw new AssertionError("no page " + category);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The same intent is passed so the new screen receives the extras the previous one put in.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static OAInfoActivity detail(String openId, int taskId, String stateView) {
        login(openId);
        // The task id travels as a String extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAInfoActivity.class).putExtra("id", "" + taskId);
        OAInfoActivity screen = Robolectric.buildActivity(OAInfoActivity.class, intent).setup().get();
        // The status text appears only after the detail is loaded, and it also confirms the task's
        // starting state.
        TestSupport.waitFor(() -> stateView.equals(text(screen, R.id.tv_status)));
        return screen;
    }

    /** Opens the detail's title menu and taps the action with that title. */
    private static void action(OAInfoActivity screen, String title) {
        click(screen.findViewById(R.id.tv_title_menu));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView buttons = (ListView) menu.getContentView().findViewById(R.id.pop_btn_listview);
        for (int i = 0; i < buttons.getAdapter().getCount(); i++) {
            // Each row is inflated fresh; every row showing the title is clicked, not only the
            // first.
            View row = buttons.getAdapter().getView(i, null, buttons);
            if (find(row, title) != null) buttons.performItemClick(row, i, i);
        }
    }

    @Test
    public void listsPageByTwelveAndTheFilterNarrowsThem() {
        login(WANG);
        OAMainActivity screen = Robolectric.buildActivity(OAMainActivity.class).setup().get();
        ListView list = (ListView) page(screen, 0).findViewById(R.id.oa_listview);
        // User "1" is the logged-in executor; more than twelve tasks are needed for a second page.
        int all = executing("1", null);
        assertTrue(all > 12);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        // at the end of the list, pull up
        list.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        // A 400px upward drag loads the rest, so the list reaches every executed task.
        pull(page(screen, 0).findViewById(R.id.oa_refresh), 600, 200);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == all);
        // at the top, pull down: the first page again
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A pull-down at the top reloads only the first page of twelve.
        pull(page(screen, 0).findViewById(R.id.oa_refresh), 200, 600);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);

        // status 进行中 in the filter pop-up, over the last 30 days
        click(screen.findViewById(R.id.tv_title_search));
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(filter.findViewById(R.id.shaixuan_status));
        ((OptionsPickerView) ShadowDialog.getLatestDialog()).setSelectOptions(5);
        confirmPicker();
        click(filter.findViewById(R.id.shaixuan_ok));
        // The filtered list must hold exactly the tasks stored in state 1.
        int ongoing = executing("1", 1);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == ongoing);
        assertEquals("进行中", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_type)).getText());
    }

    @Test
    public void everyTabSwitchShowsThatTabsList() {
        login(WANG);
        OAMainActivity screen = Robolectric.buildActivity(OAMainActivity.class).setup().get();
        // The tab strip is the first child of the sliding layout; its children are the three tabs
        // in category order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.slid_layout)).getChildAt(0);
        // wangwei executes 15 tasks (a page of 12), created 4 and is copied on none
        int[] shown = {12, 4, 0};
        // 0→1, 1→2, 2→0, 0→2, 2→1, 1→0: pages left behind have let their views go
        for (int tab : new int[] {1, 2, 0, 2, 1, 0}) {
            click(tabs.getChildAt(tab));
            ListView list = (ListView) page(screen, tab).findViewById(R.id.oa_listview);
            // The adapter is awaited to be non-null because a page returned to rebuilds its views.
            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == shown[tab]);
        }
    }

    @Test
    public void searchFindsTheTaskByKeyword() {
        login(WANG);
        OAMainActivity main = Robolectric.buildActivity(OAMainActivity.class).setup().get();
        View page = page(main, 0);
        click(page.findViewById(R.id.oa_search));
        // An empty keyword is refused with a toast and nothing is started.
        assertEquals("请输入搜索关键字", latestToast());
        ((EditText) page.findViewById(R.id.oa_edittext)).setText("盘点");
        click(page.findViewById(R.id.oa_search));

        OASearchResultActivity screen = next(main, OASearchResultActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // The keyword matches exactly one task title.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("准备季度盘点", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText());
    }

    @Test
    public void executorAcceptsThenCompletesTheTask() {
        // Task 8 starts out waiting to be accepted by its executor.
        OAInfoActivity screen = detail(WANG, 8, "待接收");
        action(screen, "接收");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Acceptance needs the confirm dialog's positive button.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.waitFor(() -> "进行中".equals(text(screen, R.id.tv_status)));
        assertEquals(1, state(8));
        // Accepting also broadcasts a notification intent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.example.broadcastbestpractice.NOTIFICATION".equals(i.getAction())));

        action(screen, "完成");
        OACompleteActivity complete = next(screen, OACompleteActivity.class);
        ((EditText) complete.findViewById(R.id.oa_ly)).setText("已完成盘点");
        // The title-bar menu item submits the completion with its text.
        click(complete.findViewById(R.id.tv_title_menu));
        TestSupport.waitFor(complete::isFinishing);
        assertEquals(2, state(8));
        // The completion note is stored as the task's last comment.
        assertEquals("已完成盘点", lastComment(8).get("Content").getAsString());
    }

    @Test
    public void creatorHandsARefusedTaskToAnotherExecutor() {
        // Task 6 is opened by its creator while refused.
        OAInfoActivity info = detail(LI, 6, "拒收");
        action(info, "转交");
        ZhuanJiaoActivity screen = next(info, ZhuanJiaoActivity.class);
        click(screen.findViewById(R.id.ll_performance));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // Result code 2 with a "data" LinkmanBean is what the single people picker returns, as
        // pickPeopleSortedByPinyin checks.
        shadowOf(screen).receiveResult(pick, 2, new Intent().putExtra("data", new LinkmanBean("陈静", "3", "陈静", false)));
        click(screen.findViewById(R.id.ll_select_time));
        // The deadline picker is confirmed with its default selection.
        confirmPicker();
        click(screen.findViewById(R.id.tv_send));
        TestSupport.waitFor(screen::isFinishing);
        // Handing over resets the task to state 0 under the new executor "3".
        assertEquals(0, state(6));
        assertEquals("3", task(6).get("ExecutePeopleId").getAsString());
    }

    @Test
    public void commentsWithTextAndPhoto() throws Exception {
        OAInfoActivity screen = detail(WANG, 2, "进行中");
        EditText input = (EditText) screen.findViewById(R.id.et_shuru);
        click(screen.findViewById(R.id.iv_phone_pic2));
        // Sending with an empty input is refused.
        assertEquals("留言不能为空", latestToast());

        // a photo from the gallery: the pop-up opens, the preview is confirmed, the picture is uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen.findViewById(R.id.iv_phone_pic));
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        click(chooser.getContentView().findViewById(R.id.item_popupwindows_Photo));
        // A real 800×600 JPEG is written to the cache so the screen can decode the picked file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The gallery pick comes back as RESULT_OK with the file's URI.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming the preview uploads the picture and posts it as an image comment.
        click(find(preview.getContentView(), "确定"));
        assertEquals("留言成功", latestToast());
        assertEquals(1, lastComment(2).get("IsImage").getAsInt());
        String url = lastComment(2).get("Content").getAsString();
        // The comment content is the uploaded picture's address under the test storage prefix.
        assertTrue(url, url.startsWith("http://example-bucket.oss.example/"));
        // Kept so the next send can be shown to add exactly one comment.
        int count = task(2).getAsJsonArray("comments").size();

        // the next text comment goes alone
        input.setText("照片已上传");
        click(screen.findViewById(R.id.iv_phone_pic2));
        assertEquals("留言成功", latestToast());
        assertEquals(count + 1, task(2).getAsJsonArray("comments").size());
        assertEquals("照片已上传", lastComment(2).get("Content").getAsString());
        assertEquals(0, lastComment(2).get("IsImage").getAsInt());

        // refused by the server (the task was withdrawn meanwhile): the send button still works after it
        task(2).addProperty("State", -1);
        input.setText("还能发吗");
        click(screen.findViewById(R.id.iv_phone_pic2));
        // The server refuses the comment while the task is in state -1, and the screen shows its
        // message.
        assertEquals("参数有误！", latestToast());
        task(2).addProperty("State", 1);
        // The input still holds the text, so pressing send again after the state is back to 1
        // shows the button was not left disabled.
        click(screen.findViewById(R.id.iv_phone_pic2));
        TestSupport.waitFor(() -> "还能发吗".equals(lastComment(2).get("Content").getAsString()));
    }

    @Test
    public void createTaskSendsTheCopyToPeopleShown() throws Exception {
        login(WANG);
        NewProjectActivity screen = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        click(screen.findViewById(R.id.tv_send));
        assertEquals("标题不能为空", latestToast());
        // with a picture the checks run once it is uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen.findViewById(R.id.iv_pic));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "task.jpg");
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        click(screen.findViewById(R.id.tv_send));
        // A picture alone does not skip the checks; the title is still required once the upload
        // ends.
        assertEquals("标题不能为空", latestToast());
        ((EditText) screen.findViewById(R.id.ed_title)).setText("整理仓库");
        ((EditText) screen.findViewById(R.id.editText_content)).setText("周五前整理完仓库");
        click(screen.findViewById(R.id.tv_send));
        // The executor is checked after the title and content.
        assertEquals("请选择执行人", latestToast());

        click(screen.findViewById(R.id.ll_performance));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 2,
                new Intent().putExtra("data", new LinkmanBean("李娜", "2", "李娜", false)));
        click(screen.findViewById(R.id.ll_select_time));
        confirmPicker();
        // copy-to: two picks, then one tag removed
        View flow = screen.findViewById(R.id.id_flowlayout);
        for (List<LinkmanBean> picked : Arrays.asList(
                Arrays.asList(new LinkmanBean("陈静", "3", "陈静", false), new LinkmanBean("刘洋", "4", "刘洋", false)),
                Arrays.asList(new LinkmanBean("赵强", "5", "赵强", false)))) {
            // The add button inside the flow layout opens the multi-picker; result code 3 with a
            // "list" extra adds its people as tags.
            click(flow.findViewById(R.id.iv_mic));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 3,
                    new Intent().putExtra("list", new ArrayList<>(picked)));
        }
        // The delete button is a sibling of the name in the tag's parent view; this removes the
        // second person of the first pick.
        click(((View) find(flow, "刘洋").getParent()).findViewById(R.id.iv_deleter));
        click(screen.findViewById(R.id.tv_send));

        assertEquals("创建成功", latestToast());
        JsonArray tasks = TestSupport.backend().data.get("task").getAsJsonArray("tasks");
        JsonObject created = tasks.get(tasks.size() - 1).getAsJsonObject();
        assertEquals("整理仓库", created.get("Title").getAsString());
        assertEquals("2", created.get("ExecutePeopleId").getAsString());
        // Copy-to ids keep pick order with the removed tag left out: 3, 4, 5 minus 4 gives "3,5".
        assertEquals("3,5", created.get("CopyPeopleId").getAsString());
        assertEquals("陈静,赵强", created.get("CopyPeopleName").getAsString());
        // The uploaded picture's address is saved on the created task.
        assertTrue(created.get("ImageUrl").getAsString().startsWith("http://example-bucket.oss.example/"));
    }

    @Test
    public void theNewTaskScreenHandsOverATaskGivenToIt() {
        OAInfoActivity info = detail(LI, 7, "无法完成");
        action(info, "转交");
        // setClass sends the hand-over intent to the new-task screen while keeping its extras.
        Intent handOver = shadowOf(info).getNextStartedActivity().setClass(info, NewProjectActivity.class);
        NewProjectActivity screen = Robolectric.buildActivity(NewProjectActivity.class, handOver).setup().get();
        assertEquals("转交任务", text(screen, R.id.tv_title));
        assertEquals("回访投诉客户", text(screen, R.id.ed_title));
        // A task being handed over keeps its title, and the field is locked.
        assertFalse(screen.findViewById(R.id.ed_title).isEnabled());
        click(screen.findViewById(R.id.ll_performance));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 2,
                new Intent().putExtra("data", new LinkmanBean("陈静", "3", "陈静", false)));
        click(screen.findViewById(R.id.tv_send));
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("3", task(7).get("ExecutePeopleId").getAsString());
        // Handing over task 7 resets its state to 0 under executor "3".
        assertEquals(0, state(7));
    }

    @Test
    public void pickPeopleSortedByPinyin() {
        login(WANG);
        SelectPeopleActivity single = Robolectric.buildActivity(SelectPeopleActivity.class).setup().get();
        ListView list = (ListView) single.findViewById(R.id.lv_contacts);
        // The contact list loads asynchronously, so its size is polled.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((LinkmanBean) list.getAdapter().getItem(i)).getName());
        assertEquals("陈静", names.get(0));
        // Names are ordered by pinyin, so their relative positions are checked.
        assertTrue(names.indexOf("李娜") < names.indexOf("王伟") && names.indexOf("王伟") < names.indexOf("赵强"));
        ((EditText) single.findViewById(R.id.et_search)).setText("李");
        // The search field filters synchronously: right after the text is set only one contact
        // matches.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A single pick finishes with result code 2 and the chosen LinkmanBean as "data".
        assertEquals(2, shadowOf(single).getResultCode());
        assertEquals("2", ((LinkmanBean) shadowOf(single).getResultIntent().getSerializableExtra("data")).getId());

        // With isCheck the picker allows several people and returns them on confirm.
        Intent check = new Intent(RuntimeEnvironment.getApplication(), SelectPeopleActivity.class).putExtra("isCheck", true);
        SelectPeopleActivity several = Robolectric.buildActivity(SelectPeopleActivity.class, check).setup().get();
        ListView all = (ListView) several.findViewById(R.id.lv_contacts);
        TestSupport.waitFor(() -> all.getAdapter().getCount() > 3);
        for (int i = 0; i < 2; i++) all.performItemClick(all.getAdapter().getView(i, null, all), i, i);
        click(several.findViewById(R.id.tv_confirm));
        // The multi-pick finishes with result code 3 and the picked rows as "list".
        assertEquals(3, shadowOf(several).getResultCode());
        assertEquals(2, ((List<?>) shadowOf(several).getResultIntent().getSerializableExtra("list")).size());
    }

    @Test
    public void statisticsCountAndOpenTheirTasks() {
        login(WANG);
        TaskStatisticsActivity screen = Robolectric.buildActivity(TaskStatisticsActivity.class).setup().get();
        // The counts shown must match the stored tasks per state: 1 in progress, 3 finished, -1
        // closed.
        String ongoing = "" + executing("1", 1);
        TestSupport.waitFor(() -> ongoing.equals(text(screen, R.id.tv_num_progress)));
        assertEquals("" + executing("1", 3), text(screen, R.id.tv_num_finish));
        assertEquals("" + executing("1", -1), text(screen, R.id.tv_num_close));

        click(screen.findViewById(R.id.rl_progress));
        TaskStatisticsListActivity list = next(screen, TaskStatisticsListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Opening the in-progress figure lists exactly as many rows as the figure showed.
        TestSupport.waitFor(() -> ("" + rows.getAdapter().getCount()).equals(ongoing));
        assertEquals("进行中", text(list, R.id.tv_subtitle));
    }
}
