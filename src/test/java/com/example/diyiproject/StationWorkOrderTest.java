/*
 * Robolectric tests of the station's work-order screens, signed in as BJ001. The screen qualifiers
 * give a 360 by 2000 dp display, and native graphics mode gives bitmaps real pixels, so picture
 * sizes can be compared. Counts and contents are checked against the backend's orders and comments
 * through WorkOrderScreens. thread builds an order's conversation screen straight from the backend
 * record. The tests cover the order lists and their paging, opening an order from a product
 * question with a photo, replying and rating, cancelling and resubmitting, leaving a message, and
 * the full-screen picture viewer.
 */
package com.example.diyiproject;

import static com.example.diyiproject.WorkOrderScreens.comments;
import static com.example.diyiproject.TestSupport.find;
import static com.example.diyiproject.WorkOrderScreens.lastComment;
import static com.example.diyiproject.WorkOrderScreens.menu;
import static com.example.diyiproject.WorkOrderScreens.login;
import static com.example.diyiproject.WorkOrderScreens.next;
import static com.example.diyiproject.WorkOrderScreens.order;
import static com.example.diyiproject.WorkOrderScreens.orders;
import static com.example.diyiproject.WorkOrderScreens.state;
import static com.example.diyiproject.TestSupport.text;
import static com.example.diyiproject.WorkOrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.diyiproject.activity.workorder.AgainCommitOrderActivity;
import com.example.diyiproject.activity.workorder.ClientWorkOrderActivity;
import com.example.diyiproject.activity.workorder.CreatOrderActivity;
import com.example.diyiproject.activity.workorder.LeaveMessageActivity;
import com.example.diyiproject.activity.workorder.MyPictureShowActivity;
import com.example.diyiproject.activity.workorder.OrderCommunionActivity;
import com.example.diyiproject.activity.workorder.OrderCommunionSecActivity;
import com.example.diyiproject.activity.workorder.ProductSelectActivity;
import com.example.diyiproject.activity.workorder.QuestionActivity;
import com.example.diyiproject.activity.workorder.TestActivity;
import com.example.diyiproject.bean.WorkOrderBean;
import com.example.diyiproject.fragment.clientfragment.AllClientOrderFragment;
import com.example.diyiproject.fragment.clientfragment.FinishOrderFragment;
import com.example.diyiproject.fragment.clientfragment.ProgressFragment;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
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

import java.time.Duration;
import java.util.Base64;
import java.util.List;

/** A station's work orders: lists, opening one, following it, the picture viewer, the unreached screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationWorkOrderTest {

    @Before
    public void setUp() {
        // The backend is in place before the login is stored, so the first screen finds both.
        TestSupport.backend();
        login("wangwei");
    }

    /** BJ001's orders in the given states, as the backend stores them. */
    private static int count(int... states) {
        // A matching order is counted once for each listed state it equals, and because the states
        // given are distinct, each order counts at most once. For example, count(3, -1) counts the
        // finished and cancelled orders together.
        int n = 0;
        for (JsonElement e : orders()) {
            JsonObject o = e.getAsJsonObject();
            for (int s : states) {
                if (o.get("Station").getAsString().equals("BJ001") && o.get("State").getAsInt() == s) n++;
            }
        }
        return n;
    }

    private static ListView list(ClientWorkOrderActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // ViewPager creates pages only next to the current one, so the third page has no
            // fragment until the pager is turned to it; before that, this throws.
            if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.lv_progress);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static OrderCommunionSecActivity thread(int id) {
        JsonObject o = order(id);
        // The bean is built from the backend record, with fixed station fields, and passed in the
        // intent as the order list would pass it.
        WorkOrderBean bean = new WorkOrderBean(id, o.get("Description").getAsString(), o.get("State").getAsInt(),
                o.get("CreateTime").getAsString(), "北京朝阳站", "BJ001", "待评价", "", o.get("TypeId").getAsInt(), "智能快递柜");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommunionSecActivity.class).putExtra("WorkOrderBean", bean);
        OrderCommunionSecActivity screen = Robolectric.buildActivity(OrderCommunionSecActivity.class, intent).setup().get();
        RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv);
        // Waiting until every stored comment has an item means the thread is fully loaded when it
        // is returned.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == comments(id).size());
        return screen;
    }

    @Test
    public void listsInProgressFinishedAndAllAndOpensAnOrder() {
        ClientWorkOrderActivity screen = Robolectric.buildActivity(ClientWorkOrderActivity.class).setup().get();
        ListView progress = list(screen, ProgressFragment.class);
        ListView finished = list(screen, FinishOrderFragment.class);
        // The in-progress page holds states 0, 1 and 2, and the finished page holds 3 and -1.
        TestSupport.waitFor(() -> progress.getAdapter().getCount() == count(0, 1, 2));
        TestSupport.waitFor(() -> finished.getAdapter().getCount() == count(3, -1));
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(2);
        ListView all = list(screen, AllClientOrderFragment.class);
        // BJ001 has more than ten orders, so the all page's first load of ten cannot be
        // everything, and paging is really exercised.
        assertTrue(count(-1, 0, 1, 2, 3) > 10);
        TestSupport.waitFor(() -> all.getAdapter().getCount() == 10);
        // Pulling up by 600 pixels loads the next page, after which the all page holds every
        // order.
        WorkOrderScreens.pull((View) all.getParent(), -600);
        TestSupport.waitFor(() -> all.getAdapter().getCount() == count(-1, 0, 1, 2, 3));

        // pulled down it reloads the first page in place; pulled up past the last page it finds none
        int rows = progress.getAdapter().getCount();
        // Pulling down first shifts the list down, and the shift returns to zero once the reload
        // is done; the reload replaces the first page and adds no rows.
        WorkOrderScreens.pull((View) progress.getParent(), 600);
        assertTrue(progress.getTranslationY() > 0);
        TestSupport.waitFor(() -> progress.getTranslationY() == 0);
        assertEquals(rows, progress.getAdapter().getCount());
        // The in-progress orders all fit on the first page, so pulling up finds nothing more and
        // toasts 没有数据.
        WorkOrderScreens.pull((View) progress.getParent(), -600);
        assertEquals("没有数据", toast());

        View row = progress.getAdapter().getView(0, null, progress);
        // A row click starts the conversation screen with the order's bean, whose description is
        // the row's title.
        progress.performItemClick(row, 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderCommunionSecActivity.class.getName(), opened.getComponent().getClassName());
        WorkOrderBean bean = (WorkOrderBean) opened.getSerializableExtra("WorkOrderBean");
        assertEquals(rowText(row, R.id.tv_title), bean.getDescription());
    }

    private static String rowText(View row, int id) {
        // Reads a TextView's text inside a drawn row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAnOrderAboutAProductQuestionWithAPhoto() throws Exception {
        ProductSelectActivity products = Robolectric.buildActivity(ProductSelectActivity.class).setup().get();
        ListView types = (ListView) products.findViewById(R.id.lv_main);
        ListView questions = (ListView) products.findViewById(R.id.lv_child);
        // The product screen starts with four types, and the second list holds two questions from
        // the first type.
        TestSupport.waitFor(() -> types.getAdapter().getCount() == 4 && questions.getAdapter().getCount() == 2);
        // performItemClick accepts a null view. Picking the second type reloads its two questions,
        // and the wait ends on the first question's title.
        types.performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> questions.getAdapter().getCount() == 2 && "扫描头不出光".equals(
                rowText(questions.getAdapter().getView(0, null, questions), R.id.tv_name)));
        questions.performItemClick(null, 0, 0);

        QuestionActivity question = next(products, QuestionActivity.class);
        TestSupport.waitFor(() -> "扫描头不出光".equals(text(question, R.id.tv_title)));
        assertEquals("手持终端", text(question, R.id.tv_tip));
        assertTrue(text(question, R.id.tv_content2).startsWith("在设置中打开扫描服务"));
        // The question screen's button carries the chosen product on to the new-order form.
        question.findViewById(R.id.btn_commit).performClick();

        CreatOrderActivity create = next(question, CreatOrderActivity.class);
        assertEquals("手持终端", text(create, R.id.tv_product));
        // The checks run in order: content, phone, then name, each refusing with its own toast.
        create.findViewById(R.id.tv_finish).performClick();
        assertEquals("问题内容不能为空", toast());
        ((EditText) create.findViewById(R.id.editText_content)).setText("新到的手持终端扫描头不出光");
        create.findViewById(R.id.tv_finish).performClick();
        assertEquals("手机号不能为空", toast());
        ((EditText) create.findViewById(R.id.ed_phone)).setText("13800010001");
        create.findViewById(R.id.tv_finish).performClick();
        assertEquals("姓名不能为空", toast());
        ((EditText) create.findViewById(R.id.ed_name)).setText("王伟");

        // Photo permissions are granted first, so the picture tap goes straight to the chooser
        // popup.
        WorkOrderScreens.grantPhotoPermissions();
        create.findViewById(R.id.iv_pic).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        chooser.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The gallery intent the chooser started is answered with a picked image, as the gallery
        // app would answer it.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                WorkOrderScreens.galleryPick("fault.jpg"));
        int before = orders().size();
        create.findViewById(R.id.tv_finish).performClick();
        // Submitting appends one order to the backend, and it is read at the old size's index.
        TestSupport.waitFor(() -> orders().size() == before + 1);
        assertEquals("提交成功", toast());

        JsonObject created = orders().get(before).getAsJsonObject();
        assertEquals("BJ001", created.get("Station").getAsString());
        // The order records the product type picked on the product screen as TypeId 2, and starts
        // in state 0.
        assertEquals(2, created.get("TypeId").getAsInt());
        assertEquals(0, created.get("State").getAsInt());
        assertEquals("新到的手持终端扫描头不出光", created.getAsJsonArray("comments").get(0).getAsJsonObject().get("Content").getAsString());
        // The first comment holds the typed text and the second holds the uploaded photo's
        // address, whose path after the prefix is the key under which storage holds the object.
        String url = created.getAsJsonArray("comments").get(1).getAsJsonObject().get("Content").getAsString();
        assertTrue(url, url.startsWith("http://uploads.example/"));
        assertTrue(TestSupport.backend().data.get("storage").getAsJsonObject("objects").has(url.substring("http://uploads.example/".length())));
        // After a successful submit, the order list opens, and the product, question and form
        // screens are all finishing.
        assertEquals(ClientWorkOrderActivity.class.getName(),
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertTrue(products.isFinishing() && question.isFinishing() && create.isFinishing());
    }

    @Test
    public void followsAnOrderRepliesAndRatesIt() {
        OrderCommunionSecActivity screen = thread(1);
        // The title joins the fixed 工单 label with the order's product name.
        assertEquals("工单—智能快递柜", text(screen, R.id.tv_title));
        EditText input = (EditText) screen.findViewById(R.id.et_shuru);
        // Sending an empty reply is refused; a non-empty one is stored as a type-0 comment, and
        // the input is cleared.
        screen.findViewById(R.id.iv_phone_pic2).performClick();
        assertEquals("问题描述不能为空", toast());
        input.setText("换了锁控板后正常了");
        screen.findViewById(R.id.iv_phone_pic2).performClick();
        TestSupport.waitFor(() -> "换了锁控板后正常了".equals(lastComment(1).get("Content").getAsString()));
        assertEquals(0, lastComment(1).get("Type").getAsInt());
        TestSupport.waitFor(() -> input.getText().length() == 0);

        // The menu entry 请评价 opens the rating panel; committing with no hearts is refused.
        menu(screen, "请评价", R.drawable.criticism);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_criticism).getVisibility());
        screen.findViewById(R.id.tv_commit_evaluate).performClick();
        assertEquals("最少要选择一颗心", toast());
        View hearts = screen.findViewById(R.id.ratingBar);
        // Running the main looper for 100 ms lays the rating bar out, so its width is real before
        // it is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at one pixel inside the right edge selects the highest rating, which is
        // stored as Score 5.
        hearts.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, hearts.getWidth() - 1, 1, 0));
        ((EditText) screen.findViewById(R.id.et_evaluate)).setText("处理及时");
        screen.findViewById(R.id.tv_commit_evaluate).performClick();
        // Rating completes the order as state 3, and then both the reply bar and the menu are
        // hidden.
        assertEquals("工单已完成", toast());
        assertEquals(3, state(1));
        assertEquals(5, order(1).get("Score").getAsInt());
        TestSupport.waitFor(() -> screen.findViewById(R.id.ll_communion).getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.findViewById(R.id.iv_menus).getVisibility());
    }

    @Test
    public void cancelsAWaitingOrderResubmitsARatedOneAndLeavesAMessage() {
        OrderCommunionSecActivity waiting = thread(2);
        // Cancelling asks first. Confirming sets state -1, toasts 工单已取消 and closes the screen.
        menu(waiting, "取消工单", R.drawable.criticism);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("工单已取消", toast());
        assertTrue(waiting.isFinishing());
        assertEquals(-1, state(2));

        OrderCommunionSecActivity rated = thread(10);
        // Order 10 is rated, so its menu offers resubmitting; an empty resubmit is refused.
        menu(rated, "重新提交", R.drawable.again_commit);
        AgainCommitOrderActivity again = next(rated, AgainCommitOrderActivity.class);
        again.findViewById(R.id.tv_finish).performClick();
        assertEquals("请输入问题信息", toast());
        ((EditText) again.findViewById(R.id.editText_content)).setText("校准后第二天又失灵了");
        again.findViewById(R.id.tv_finish).performClick();
        // The resubmit screen closes once the backend answers, with the order back in state 0 and
        // the new text as its last comment.
        TestSupport.waitFor(again::isFinishing);
        assertEquals(0, state(10));
        assertEquals("校准后第二天又失灵了", lastComment(10).get("Content").getAsString());

        OrderCommunionSecActivity open = thread(11);
        // Order 11 is still open, so it offers continuing the conversation, which leads to the
        // message screen.
        open.findViewById(R.id.tv_continue_communion).performClick();
        LeaveMessageActivity message = next(open, LeaveMessageActivity.class);
        message.findViewById(R.id.tv_finish).performClick();
        assertEquals("问题描述不能为空", toast());
        ((EditText) message.findViewById(R.id.editText_content)).setText("下午三点后店里有人");
        message.findViewById(R.id.tv_finish).performClick();
        TestSupport.waitFor(message::isFinishing);
        assertEquals("下午三点后店里有人", lastComment(11).get("Content").getAsString());
    }

    @Test
    public void photoReplyShowsInTheThreadAndFullScreenWhereItZoomsAndRotates() throws Exception {
        OrderCommunionSecActivity thread = thread(11);
        WorkOrderScreens.grantPhotoPermissions();
        thread.findViewById(R.id.iv_phone_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        shadowOf(thread).receiveResult(shadowOf(thread).getNextStartedActivity(), Activity.RESULT_OK,
                WorkOrderScreens.galleryPick("counter.jpg"));
        // After the gallery pick, a confirm popup shows, and its 确定 sends the photo as an image
        // comment.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        TestSupport.waitFor(() -> lastComment(11).get("IsImage").getAsInt() == 1);
        String url = lastComment(11).get("Content").getAsString();
        assertTrue(url, url.startsWith("http://sample-workorder.example/"));
        // The storage key is the path after the host: searching for '/' from index 7 skips the
        // scheme's two slashes, so the first slash found ends the host. The stored Base64 data is
        // decoded back into the uploaded bitmap, for size comparisons.
        byte[] stored = Base64.getDecoder().decode(TestSupport.backend().data.get("storage")
                .getAsJsonObject("objects").getAsJsonObject(url.substring(url.indexOf('/', 7) + 1)).get("Data").getAsString());
        Bitmap picture = BitmapFactory.decodeByteArray(stored, 0, stored.length);

        // the thread shows the photo from its address, not the placeholder
        RecyclerView rv = (RecyclerView) thread.findViewById(R.id.rv);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == comments(11).size());
        // The last item is scrolled to and bound while the main looper idles, so its view holder
        // exists.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = (ImageView) rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.iv_content);
        // Glide shows the loaded image through a TransitionDrawable whose second layer is a
        // GlideBitmapDrawable, so this wait ends on the real photo rather than on the placeholder.
        TestSupport.waitFor(() -> shown.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) shown.getDrawable()).getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);

        // tapped, it opens full screen
        shown.performClick();
        MyPictureShowActivity screen = next(thread, MyPictureShowActivity.class);
        ImageView image = (ImageView) screen.findViewById(R.id.imageView);
        // The full-screen viewer first shows the picture at its stored width.
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == picture.getWidth());

        screen.findViewById(R.id.zoom_out).performClick();
        // Zooming out scales the width to four fifths in integer steps, for example 500 to 400,
        // and zooming in restores the stored width.
        assertEquals(picture.getWidth() * 4 / 5, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        screen.findViewById(R.id.zoom_in).performClick();
        assertEquals(picture.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        screen.findViewById(R.id.rotale).performClick();
        // Rotating swaps the width and the height of the shown bitmap.
        assertEquals(picture.getHeight(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(picture.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void unreachedScreensDoTheirPartWhenStarted() {
        // The key extra 3 makes the screen load its steps; the stepGroups field is read by
        // reflection and holds four groups once the load is done.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommunionActivity.class).putExtra("key", 3);
        OrderCommunionActivity communion = Robolectric.buildActivity(OrderCommunionActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ((List<?>) ReflectionHelpers.getField(communion, "stepGroups")).size() == 4);

        // TestActivity shows a picker on its own at start; the test passes once that picker is
        // showing.
        Robolectric.buildActivity(TestActivity.class).setup();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OptionsPickerView
                && ShadowDialog.getLatestDialog().isShowing());
    }
}
