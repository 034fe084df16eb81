/*
 * Shared helpers for the station tests. login puts the backend, the stored login and the station
 * account in place before any screen is built. station reads a station's record from the backend,
 * and laidOut builds a screen while replies are held back. The row helpers read list rows through
 * their adapters, waitFor polls while moving the main looper's clock, and latestToast takes a
 * toast and clears it. The view helpers find wheels in the picker most recently shown, turn one,
 * and tap 确定; pick and wheelItems therefore only work right after a picker opens.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.example.diyiproject.timeselectview.wheelview.WheelView;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the station tests share: a login as LoginActivity stores it, and reading and working the screens. */
final class StationScreens {
    /** wangwei keeps BJ001, liuyang keeps SH001, lina (a manager) sees every station. */
    static final String WANGWEI = "581b5e8285263c282126c51499b5c730";
    static final String LIUYANG = "aca5e40078cc6c94a1c0ebe5a2d12e8e";
    static final String LINA = "41484df0919984361c37745c6759c33f";

    private StationScreens() {
    }

    /**
     * The order matters: the backend exists first, then the login and the station account are
     * stored so screens read them on create, and old toasts are cleared last.
     */
    static void login(String openId, String station) {
        TestSupport.backend();
        TestSupport.login(openId);
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "station_account", station);
        ShadowToast.reset();
    }

    /** The replacement backend's record of a station. */
    static JsonObject station(String account) {
        // The stations are scanned in order and the first Account match is returned; an unknown
        // account fails the test with an AssertionError that names it.
        for (JsonElement s : TestSupport.backend().data.get("station").getAsJsonArray("stations")) {
            if (s.getAsJsonObject().get("Account").getAsString().equals(account)) return s.getAsJsonObject();
        }
        throw new AssertionError(account);
    }

    /**
     * Starts the screen and lays it out before any reply is handled, as on a device, where the replies
     * come over the network after the first frame (here the local server may answer first).
     */
    static <T extends Activity> T laidOut(ActivityController<T> controller) {
        // Volley's stop halts its dispatchers without dropping queued requests, so nothing the
        // screen asks for during setup can be answered before layout.
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        queue.stop();
        T screen = controller.setup().get();
        View decor = screen.getWindow().getDecorView();
        // Measured and laid out at exactly 320 by 470 pixels, so views have real sizes before any
        // data arrives.
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        // Restarting the queue lets the held requests go out, and their replies land on a screen
        // that is already laid out.
        queue.start();
        return screen;
    }

    /** Row i of the list as its adapter draws it. */
    static View row(Activity screen, int listId, int i) {
        ListView list = (ListView) screen.findViewById(listId);
        // Each call builds a new row with no recycled view, so two calls give two separate views
        // bound to the same item.
        return list.getAdapter().getView(i, null, list);
    }

    /** A text of row i, or "" while the list has fewer rows (it is emptied before each reload). */
    static String rowText(Activity screen, int listId, int i, int id) {
        return rows(screen, listId) > i ? text(row(screen, listId, i), id) : "";
    }

    static int rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // Before the first reply sets an adapter, the list counts as empty rather than throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Like TestSupport.waitFor, and lets the app's clock run with real time, as the screens post delayed messages. */
    static void waitFor(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so messages the screens post with a
            // delay run as the wait goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static String latestToast() {
        // The wait ends at the first toast. Resetting afterward makes the next call wait for a new
        // toast, even if it repeats the same text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
    }

    static <T extends View> List<T> views(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    /** Turns wheel `wheel` of the picker now shown to `value` as a finger would, then taps 确定. */
    static void pick(int wheel, int value) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The wheels are numbered in layout order; a wheel number past the picker's last wheel
        // throws IndexOutOfBoundsException.
        WheelView found = views(picker.getWindow().getDecorView(), WheelView.class, new ArrayList<WheelView>()).get(wheel);
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        // setValueInternal with true notifies the change listener, as a finger's turn does, which
        // NumberPicker.setValue does not.
        turn.invoke(found, value, true);
        // Every view reading 确定 is clicked, so the confirm button fires once.
        for (TextView v : views(picker.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if ("确定".equals(v.getText().toString())) v.performClick();
        }
    }

    /** The texts of the first wheel of the picker now shown. */
    static String[] wheelItems() {
        Dialog picker = ShadowDialog.getLatestDialog();
        // getDisplayedValues returns the texts the wheel shows, and null when the wheel shows only
        // numbers.
        return views(picker.getWindow().getDecorView(), WheelView.class, new ArrayList<WheelView>()).get(0).getDisplayedValues();
    }
}
