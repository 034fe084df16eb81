/*
 * Helpers for the work-order screen tests. login() copies a user from the backend's common data
 * into the preferences LoginActivity writes. orders(), order(), state() and comments() read the
 * backend's work-order data, so a test can check what the screens sent. click, menu, toast,
 * confirmPicker, next and pull drive the Robolectric screens; each idles the main looper first so
 * pending posted work has finished before the next step.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.find;
import static com.example.diyiproject.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the work-order tests share: a login as LoginActivity stores it, the backend's orders, and working the screens. */
final class WorkOrderScreens {
    private WorkOrderScreens() {
    }

    /** Stores what LoginActivity stores for a user of common.json (by UserName). */
    static JsonObject login(String userName) {
        // The user is matched by UserName; each entry of the user's Stations is swapped for every
        // station object whose Account equals it, so the result follows the user's order.
        JsonObject common = TestSupport.backend().data.get("common");
        for (JsonElement u : common.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (!user.get("UserName").getAsString().equals(userName)) continue;
            JsonArray stations = new JsonArray();
            for (JsonElement a : user.getAsJsonArray("Stations")) {
                for (JsonElement s : common.getAsJsonArray("stations")) {
                    if (s.getAsJsonObject().get("Account").equals(a)) stations.add(s);
                }
            }
            // Encoded as TestSupport.login does; the other keys hold the login name, the display
            // Name and the stations as a JSON array string.
            save("login_userinfo", Base64.encodeToString(user.get("OpenId").getAsString().getBytes(), Base64.DEFAULT).trim());
            save("login_name", userName);
            save("name", user.get("Name").getAsString());
            save("station_dt", stations.toString());
            // Drops earlier toasts, so the test's first toast() reads one shown after this login.
            ShadowToast.reset();
            return user;
        }
        // Reached only when no user has that UserName.
        throw new AssertionError(userName);
    }

    private static void save(String key, String value) {
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), key, value);
    }

    static JsonArray orders() {
        return TestSupport.backend().data.get("workorder").getAsJsonArray("workOrders");
    }

    static JsonObject order(int id) {
        for (JsonElement e : orders()) {
            // A linear search by Id; a missing id fails the test instead of returning null.
            if (e.getAsJsonObject().get("Id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no order " + id);
    }

    static int state(int id) {
        return order(id).get("State").getAsInt();
    }

    static JsonArray comments(int id) {
        return order(id).getAsJsonArray("comments");
    }

    static JsonObject lastComment(int id) {
        // The last entry of the order's comments; an empty array makes get(-1) throw.
        return comments(id).get(comments(id).size() - 1).getAsJsonObject();
    }

    /** The toast now shown; the main looper runs first (ButterKnife's clicks wait for it before the next one counts). */
    static String toast() {
        // Idling first lets a click's handler run and show its toast; waitFor then keeps idling
        // when the toast comes from a network reply.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
    }

    /** A tap; the main looper runs first, as ButterKnife drops a tap that comes before its last one is done. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** Opens the title-bar menu and taps its row through the list, as a finger does, once the row shows its icon. */
    static void menu(Activity screen, String item, int icon) {
        click(screen.findViewById(R.id.iv_menus));
        // The menu is the most recent popup window, and its content view is the ListView.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Lets pending main-thread work finish before the rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is the parent of the TextView holding the item's text; if that text isn't shown,
        // find returns null and this line throws.
        View row = (View) find(list, item).getParent();
        // Comparing ConstantState compares the drawable's source rather than the instance, so two
        // loads of one resource match.
        assertEquals(screen.getResources().getDrawable(icon).getConstantState(),
                ((ImageView) row.findViewById(R.id.iv_pic)).getDrawable().getConstantState());
        // Goes through the list's item-click path with the row's real position, as a tap on the
        // row would; the id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Taps 确定 on the picker now shown. */
    static void confirmPicker() {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The confirm button is found by its label in the latest dialog's window.
        find(picker.getWindow().getDecorView(), "确定").performClick();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Checks that the started intent targets cls, then builds that activity from the same
        // intent so its extras arrive; setup() takes it through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A finger pulling the list down (dy > 0) or up (dy < 0). */
    static void pull(View layout, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starts high for a downward pull and low for an upward one: dy = 300 moves from 100 to
        // 400, and dy = -300 moves from 900 to 600, in ten steps of 30.
        int y = dy > 0 ? 100 : 900;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Integer division can truncate the middle steps, but i = 10 always lands exactly on y
            // + dy.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    static void grantPhotoPermissions() {
        // Grants the camera and storage permissions up front, so the screens' permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A picture of the user's, as the gallery hands it back. */
    static Intent galleryPick(String name) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 800x600 bitmap written as a JPEG at quality 90 into the cache directory under the
            // given name.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Only the data is set, a file Uri pointing at that picture.
        return new Intent().setData(Uri.fromFile(photo));
    }
}
