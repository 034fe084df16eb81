/*
 * Covers the splash screen and the login screen against the test backend. The splash test advances
 * the main looper clock to release the delayed navigation instead of waiting in real time, and
 * checks both branches chosen by the isFirstIn flag. The login tests type into the real fields,
 * click the login button, wait for the asynchronous reply, then read what the app stored through
 * SharedPrefsHelper and the BaseApplication companies field. Refusals are checked one by one from
 * a table of account, password and expected toast.
 */
package com.example.diyiproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.diyiproject.activity.CommonActivity;
import com.example.diyiproject.activity.GuideActivity;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.util.SharedPrefsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The splash and the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void splashShowsTheStartPictureGoesToLoginAndToTheGuideWhenItsFlagIsSet() {
        // start_url is stored before the splash is built, so the screen loads its picture from the
        // backend's files/start.png.
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "start_url",
                TestSupport.backend().rootUrl() + "files/start.png");
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        final ImageView picture = (ImageView) splash.get().findViewById(R.id.img);
        // the placeholder fades into the picture the server sent
        TestSupport.waitFor(() -> picture.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) picture.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        // Advancing the looper by 1600 ms lets the splash's delayed step run; the started activity
        // is then read from the application's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // With isFirstIn stored as the string "true", a second splash goes to GuideActivity
        // instead; 1100 ms of looper time is enough for that branch.
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "isFirstIn", "true");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(GuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a fresh login screen, fills user, password and the save-password box, then clicks
     * login; the reply is handled later, so callers wait before asserting.
     */
    private LoginActivity typeAndLogin(String user, String password, boolean save) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.check_save_password)).setChecked(save);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresWhatTheNextScreensReadAndOpensTheMainScreen() throws Exception {
        LoginActivity login = typeAndLogin("wangwei", "123456", true);
        // Waiting for isFinishing places the checks after the login reply has been handled and the
        // values stored.
        TestSupport.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());

        android.content.Context c = RuntimeEnvironment.getApplication();
        // The stored user info must be the trimmed Base64 form, the same value SearchTest puts in
        // place before its screens start.
        assertEquals(Base64.encodeToString("581b5e8285263c282126c51499b5c730".getBytes(), Base64.DEFAULT).trim(),
                SharedPrefsHelper.getString2(c, "login_userinfo", ""));
        assertEquals("BJ001", SharedPrefsHelper.getString2(c, "station_account", ""));
        assertTrue(SharedPrefsHelper.getString2(c, "menus", "").contains("点单数"));
        assertEquals("王伟", SharedPrefsHelper.getString2(c, "name", ""));
        // the company statistics screens read the city -> companies map from app.companies
        assertTrue(new JSONObject(((BaseApplication) c).companies).has("北京"));

        // "save password" fills both fields on the next start
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This screen is built after a login with save checked, so its password field must show
        // the saved value.
        assertEquals("123456", ((EditText) again.findViewById(R.id.edit_password)).getText().toString());
    }

    @Test
    public void aLoginWithoutSavePasswordStoresNoPassword() {
        LoginActivity login = typeAndLogin("wangwei", "123456", false);
        TestSupport.waitFor(login::isFinishing);
        // With the box unchecked, login_password reads back as the default empty string.
        assertEquals("", SharedPrefsHelper.getString2(RuntimeEnvironment.getApplication(), "login_password", ""));
    }

    @Test
    public void eachRefusalShowsItsTextAndStays() {
        String[][] cases = {{"wangwei", "bad", "账户或密码错误，登录失败！"},
                {"nobody", "123456", "该账号不存在，请输入正确的账号！"},
                {"zhaoqiang", "123456", "该账号无权登录！"}};
        for (String[] c : cases) {
            // Resetting toasts first keeps the previous case's message from satisfying the wait
            // below.
            ShadowToast.reset();
            LoginActivity login = typeAndLogin(c[0], c[1], false);
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A refused login leaves the screen open and starts nothing.
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
