/*
 * Robolectric tests for the after-sales screens, run on a tall 360 dp screen with native graphics
 * against TestSupport's backend. The tests read the backend's order, comment and part data to work
 * out the expected counts and states. WorkOrderScreens helpers click views, confirm pickers, read
 * toasts and fetch orders and comments. Private adapter fields such as mData and loadMoreEnable
 * are read by reflection to see which rows have loaded. Screens are built directly with their
 * intent extras, and a started activity's result is fed back by hand with receiveResult.
 */
package com.example.diyiproject;

import static com.example.diyiproject.WorkOrderScreens.click;
import static com.example.diyiproject.WorkOrderScreens.comments;
import static com.example.diyiproject.WorkOrderScreens.confirmPicker;
import static com.example.diyiproject.TestSupport.find;
import static com.example.diyiproject.WorkOrderScreens.lastComment;
import static com.example.diyiproject.WorkOrderScreens.login;
import static com.example.diyiproject.WorkOrderScreens.next;
import static com.example.diyiproject.WorkOrderScreens.order;
import static com.example.diyiproject.WorkOrderScreens.orders;
import static com.example.diyiproject.WorkOrderScreens.state;
import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.WorkOrderScreens.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.diyiproject.activity.AftermarketWorkOrderActivity;
import com.example.diyiproject.activity.FilterActivity;
import com.example.diyiproject.activity.ShangChuanDealResultActivity;
import com.example.diyiproject.activity.WorkOrderDetailActivity;
import com.example.diyiproject.activity.workorder.DealWorkOrderActivity;
import com.example.diyiproject.bean.MainOrder;
import com.example.diyiproject.fragment.serverfragment.AllOrderFragment;
import com.example.diyiproject.fragment.serverfragment.AlreadyFinishedFragment;
import com.example.diyiproject.fragment.serverfragment.OnGoingFragment;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** After-sales work orders: lists, filter, following and replying, processing, the result report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterSalesWorkOrderTest {

    @Before
    public void setUp() {
        TestSupport.backend();
        // Every test runs as the same logged-in user.
        login("lina");
    }

    /** The orders lina sees (every station) that pass the filter. */
    private static int count(Predicate<JsonObject> filter) {
        // Counts over the whole backend list, so the expected numbers follow the fixture data
        // rather than fixed constants.
        int n = 0;
        for (JsonElement e : orders()) {
            if (filter.test(e.getAsJsonObject())) n++;
        }
        return n;
    }

    private static RecyclerView list(AftermarketWorkOrderActivity screen, Class<? extends Fragment> type) {
        // Needs the page's fragment to exist with its view inflated; an unknown page throws an
        // AssertionError naming it.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (RecyclerView) f.getView().findViewById(R.id.lazy_fragment_rv);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Rows shown, without the load-more footer. */
    private static int rows(RecyclerView list) {
        // mData holds only the loaded beans, while the adapter's item count would also include the
        // footer.
        return ((List<?>) ReflectionHelpers.getField(list.getAdapter(), "mData")).size();
    }

    private static WorkOrderDetailActivity detail(int id) {
        // Builds the bean from the backend's own fields, with a fixed state name and type name.
        JsonObject o = order(id);
        MainOrder bean = new MainOrder(id, o.get("Description").getAsString(), o.get("State").getAsInt(),
                o.get("CreateTime").getAsString(), "", o.get("Station").getAsString(), "已接单", "");
        bean.setTypeName("智能快递柜");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkOrderDetailActivity.class).putExtra("MainOrder", bean);
        WorkOrderDetailActivity screen = Robolectric.buildActivity(WorkOrderDetailActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv);
        // Returns only once the comment list shows as many items as the backend holds for this
        // order.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == comments(id).size());
        return screen;
    }

    @Test
    public void listsInProgressFinishedAndAllPageByPageAndOpensAnOrder() {
        AftermarketWorkOrderActivity screen = Robolectric.buildActivity(AftermarketWorkOrderActivity.class).setup().get();
        RecyclerView going = list(screen, OnGoingFragment.class);
        RecyclerView finished = list(screen, AlreadyFinishedFragment.class);
        // In progress means state 0 to 2; finished below means state 3 or -1; the All tab counts
        // every order.
        int inProgress = count(o -> o.get("State").getAsInt() >= 0 && o.get("State").getAsInt() <= 2);
        assertTrue(inProgress > 5);
        TestSupport.waitFor(() -> rows(going) == inProgress);
        TestSupport.waitFor(() -> rows(finished) == count(o -> o.get("State").getAsInt() == 3 || o.get("State").getAsInt() == -1));
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(2);
        RecyclerView all = list(screen, AllOrderFragment.class);
        // loadMoreEnable being false means the last page was reached, so every order has been
        // paged in.
        TestSupport.waitFor(() -> rows(all) == orders().size()
                && !(Boolean) ReflectionHelpers.getField(all.getAdapter(), "loadMoreEnable"));
        // pulled down after its last page, the All tab pages again
        WorkOrderScreens.pull((View) all.getParent(), 600);
        TestSupport.waitFor(() -> all.getTranslationY() == 0 && rows(all) == orders().size());

        WorkOrderScreens.pull((View) going.getParent(), 600);
        // While it refreshes, the list is shifted down by the pull.
        assertTrue(going.getTranslationY() > 0);
        TestSupport.waitFor(() -> going.getTranslationY() == 0 && rows(going) == inProgress);

        // Opening the first row passes that row's own bean in the MainOrder extra.
        going.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(WorkOrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        MainOrder first = (MainOrder) opened.getSerializableExtra("MainOrder");
        assertEquals(((List<MainOrder>) ReflectionHelpers.getField(going.getAdapter(), "mData")).get(0).getId(), first.getId());
    }

    @Test
    public void filterLimitsTheAllTabToTheProvinceAndDatesPicked() {
        AftermarketWorkOrderActivity screen = Robolectric.buildActivity(AftermarketWorkOrderActivity.class).setup().get();
        click(screen.findViewById(R.id.tv_title_add));
        FilterActivity filter = next(screen, FilterActivity.class);
        // The pending request is kept so the filter's result can be delivered back by hand.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The filter is ready once the issue type shows its default.
        TestSupport.waitFor(() -> "全部".equals(text(filter, R.id.tv_issue_type)));

        // Milliseconds in one day.
        long day = 86400000L;
        click(filter.findViewById(R.id.tv_end_time));
        ((TimePickerView) ShadowDialog.getLatestDialog()).setTime(new Date(System.currentTimeMillis() - day));
        confirmPicker();
        click(filter.findViewById(R.id.re_title));
        // An end date of yesterday, before the default start, makes the title-bar confirm refuse
        // and keep the filter open.
        assertEquals("结束时间不能小于开始时间", toast());
        assertFalse(filter.isFinishing());
        // a start 40 days back pulls the end to 30 days after it; the end put back drags the start along
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        click(filter.findViewById(R.id.tv_start_time));
        ((TimePickerView) ShadowDialog.getLatestDialog()).setTime(new Date(System.currentTimeMillis() - 40 * day));
        confirmPicker();
        // A start 40 days back pushes the end to start + 30, which is 10 days back.
        assertEquals(format.format(new Date(System.currentTimeMillis() - 10 * day)), text(filter, R.id.tv_end_time));
        click(filter.findViewById(R.id.tv_end_time));
        ((TimePickerView) ShadowDialog.getLatestDialog()).setTime(new Date());
        confirmPicker();
        String from = format.format(new Date(System.currentTimeMillis() - 30 * day));
        // Moving the end to today pulls the start to today − 30, which becomes the lower bound for
        // the expected orders.
        assertEquals(from, text(filter, R.id.tv_start_time));

        // 广东, all its cities
        click(filter.findViewById(R.id.tv_station));
        // Private static list of province names, used to find the picker index by name.
        List<?> provinces = ReflectionHelpers.getStaticField(FilterActivity.class, "pickerProvinceNames");
        ((OptionsPickerView<?>) ShadowDialog.getLatestDialog()).setSelectOptions(provinces.indexOf("广东省"), 0, 0);
        confirmPicker();
        assertEquals("广东省", text(filter, R.id.tv_station));
        click(filter.findViewById(R.id.re_title));
        // With a valid range and province the filter finishes, and its result is handed back to
        // the list screen.
        assertTrue(filter.isFinishing());
        shadowOf(screen).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // The test expects exactly these three stations to match 广东省. Comparing CreateTime as a
        // string keeps date order as long as it starts with a yyyy-MM-dd date.
        int expected = count(o -> o.get("Station").getAsString().matches("GZ001|SZ001|DG001")
                && o.get("CreateTime").getAsString().compareTo(from) >= 0);
        // Checks that the filter really narrows the list, keeping neither every order nor none.
        assertTrue(expected > 0 && expected < orders().size());
        RecyclerView all = list(screen, AllOrderFragment.class);
        TestSupport.waitFor(() -> rows(all) == expected);
        // Every loaded row must belong to one of those stations.
        for (Object row : (List<?>) ReflectionHelpers.getField(all.getAdapter(), "mData")) {
            assertTrue(((MainOrder) row).getStationaccount().matches("GZ001|SZ001|DG001"));
        }
    }

    @Test
    public void followsAnOrderAndRepliesWithTextAndAPhoto() throws Exception {
        WorkOrderDetailActivity screen = detail(4);
        // The reply bar is shown for this order.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_communion).getVisibility());
        ((EditText) screen.findViewById(R.id.et_shuru)).setText("下午到店更换主板");
        // The send icon posts the typed text as a comment of Type 1.
        click(screen.findViewById(R.id.iv_phone_pic2));
        TestSupport.waitFor(() -> "下午到店更换主板".equals(lastComment(4).get("Content").getAsString()));
        assertEquals(1, lastComment(4).get("Type").getAsInt());

        // the photo pop-up opens; a picked photo is previewed, uploaded and sent
        WorkOrderScreens.grantPhotoPermissions();
        click(screen.findViewById(R.id.iv_phone_pic));
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        // The Photo item starts a gallery activity, whose result is then fed back with a picked
        // file.
        chooser.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                WorkOrderScreens.galleryPick("board.jpg"));
        // The picked photo shows in the newest pop-up, and its 确定 button sends it.
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(preview.getContentView(), "确定").performClick();
        TestSupport.waitFor(() -> lastComment(4).get("IsImage").getAsInt() == 1);
        // It is sent as an image comment whose content is the uploaded file's URL.
        assertTrue(lastComment(4).get("Content").getAsString().startsWith("http://sample-bucket.oss.example/"));

        // an upload that fails leaves no loading dialog up
        click(screen.findViewById(R.id.iv_phone_pic));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                WorkOrderScreens.galleryPick("board2.jpg"));
        // Deleting the file the screen stored in imageUrl makes the next upload fail.
        assertTrue(new File((String) ReflectionHelpers.getField(screen, "imageUrl")).delete());
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        // The loading dialog shown by the confirm must be gone once the failed upload ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());

        // The overflow entry 上传结果 opens the result screen for this order.
        WorkOrderScreens.menu(screen, "上传结果", R.drawable.finish_order_icon);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShangChuanDealResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(4, result.getIntExtra("WorkOrderId", 0));
    }

    @Test
    public void processesAnOrderAndShowsTheServersRefusal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealWorkOrderActivity.class).putExtra("WorkOrderId", 6);
        DealWorkOrderActivity screen = Robolectric.buildActivity(DealWorkOrderActivity.class, intent).setup().get();
        EditText handler = (EditText) screen.findViewById(R.id.et_chuliren);
        // The handler field starts with the user name, which is not a phone number, so the first
        // submit is refused.
        assertEquals("lina", handler.getText().toString());
        click(screen.findViewById(R.id.tv_commit));
        assertEquals("手机号不合法", toast());
        handler.setText("");
        click(screen.findViewById(R.id.tv_commit));
        assertEquals("处理人不可为空", toast());
        handler.setText("13900020002");
        click(screen.findViewById(R.id.tv_solution));
        ((OptionsPickerView<?>) ShadowDialog.getLatestDialog()).setSelectOptions(1);
        confirmPicker();
        ((EditText) screen.findViewById(R.id.et_liuyan)).setText("带新扫描头上门");
        click(screen.findViewById(R.id.tv_commit));
        assertEquals("提交成功", toast());
        assertTrue(screen.isFinishing());
        // Processing moves order 6 to state 1 and adds a comment.
        assertEquals(1, state(6));
        assertTrue(lastComment(6).get("Content").getAsString().contains("现场处理"));

        // the order has moved on: a second processing is refused, and the screen says so and stays
        DealWorkOrderActivity again = Robolectric.buildActivity(DealWorkOrderActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.et_chuliren)).setText("13900020002");
        click(again.findViewById(R.id.tv_commit));
        // The server's refusal is shown as the toast, and the screen stays open.
        assertEquals("工单当前状态为已接单，不能进行此操作", toast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void reportsTheResultWithAPartFromStockAndAPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShangChuanDealResultActivity.class).putExtra("WorkOrderId", 7);
        ShangChuanDealResultActivity screen = Robolectric.buildActivity(ShangChuanDealResultActivity.class, intent).setup().get();
        // Waits for the six parts to load before anything is validated.
        TestSupport.waitFor(() -> ((List<?>) ReflectionHelpers.getField(screen, "partsNames")).size() == 6);
        click(screen.findViewById(R.id.tv_commit));
        assertEquals("问题原因必须填写！！！", toast());
        ((EditText) screen.findViewById(R.id.et_because)).setText("门锁弹簧断裂");
        click(screen.findViewById(R.id.tv_commit));
        assertEquals("处理方法必须填写！！！", toast());
        ((EditText) screen.findViewById(R.id.deal_way)).setText("更换电磁锁");

        // The backend part at index 1, with its stock read before the change.
        JsonObject lock = TestSupport.backend().data.get("workorder").getAsJsonArray("parts").get(1).getAsJsonObject();
        int stock = lock.get("SurplusAmount").getAsInt();
        click(screen.findViewById(R.id.tv_exchange_parts));
        ((OptionsPickerView<?>) ShadowDialog.getLatestDialog()).setSelectOptions(2);
        confirmPicker();
        EditText amount = (EditText) screen.findViewById(R.id.et_change_no);
        assertEquals("库存" + stock + "个", amount.getHint().toString());
        // One more than the stock is refused.
        amount.setText("" + (stock + 1));
        click(screen.findViewById(R.id.tv_commit));
        assertEquals("库存不足,请重新选择配件数量", toast());
        amount.setText("2");

        WorkOrderScreens.grantPhotoPermissions();
        click(screen.findViewById(R.id.iv_pic));
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        chooser.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent picked = WorkOrderScreens.galleryPick("lock.jpg");
        // The original bytes are kept to show that the picked file is left unaltered.
        byte[] original = Files.readAllBytes(new File(picked.getData().getPath()).toPath());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // Commit stays disabled until the photo upload finishes.
        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_commit).isEnabled());
        assertArrayEquals(original, Files.readAllBytes(new File(picked.getData().getPath()).toPath()));

        click(screen.findViewById(R.id.tv_commit));
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("提交成功", toast());
        // The report moves order 7 to state 2 and takes the two parts out of stock.
        assertEquals(2, state(7));
        assertEquals(stock - 2, lock.get("SurplusAmount").getAsInt());
        // The last comment is the uploaded photo's URL.
        assertTrue(lastComment(7).get("Content").getAsString().startsWith("http://images.example/"));
    }
}
