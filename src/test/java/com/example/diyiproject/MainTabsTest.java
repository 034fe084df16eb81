package com.example.diyiproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.diyiproject.activity.ChangePassWordActivity;
import com.example.diyiproject.activity.CommonActivity;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.SearchActivity;
import com.example.diyiproject.activity.UserInfoActivity;
import com.example.diyiproject.activity.stationmaster.DianDanDetailActivity;
import com.example.diyiproject.activity.stationperson.PurchaseRecordActivity;
import com.example.diyiproject.activity.stationperson.RechargeActivity;
import com.example.diyiproject.activity.stationperson.RechargeRecordActivity;
import com.example.diyiproject.fragment.HomeSecFragment;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import server.Backend;

/** The main screen's tabs, user info and password, leaving, and an expired session (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private Backend backend;
    private JsonObject user;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        user = backend.data.get("common").getAsJsonArray("users").get(0).getAsJsonObject();
        // what a login of wangwei stores
        Context c = RuntimeEnvironment.getApplication();
        SharedPrefsHelper.saveString(c, "login_userinfo",
                Base64.encodeToString(user.get("OpenId").getAsString().getBytes(), Base64.DEFAULT).trim());
        SharedPrefsHelper.saveString(c, "station_account", "BJ001");
        SharedPrefsHelper.saveString(c, "name", "王伟");
        SharedPrefsHelper.saveString(c, "menus", backend.data.get("common").getAsJsonObject("menuSets")
                .getAsJsonArray("station").toString());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTabShowsTheStoredCountsAndFollowsTheJumpFlags() {
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        final View loading = main.findViewById(R.id.ll_diandan_loading);
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("5", text(main, R.id.tv_day_diandan));
        assertEquals("2", text(main, R.id.tv_day_jijian));
        assertEquals("3", text(main, R.id.tv_day_yichangjian));
        assertEquals("2", text(main, R.id.tv_month_yichangjian));
        assertEquals("25", text(main, R.id.tv_all_paijian));
        assertEquals("13", text(main, R.id.tv_weixin_concern_count));
        assertEquals("今日新增：3", text(main, R.id.tv_weixin_concern_add));
        assertTrue(text(main, R.id.tv_home_notify_content).startsWith("新版问题件"));
        main.findViewById(R.id.ll_diandan).performClick();
        assertEquals(DianDanDetailActivity.class.getName(), next(main));
        main.findViewById(R.id.tv_home_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(main));

        // a refresh after the server turned Jump off and stopped sending the WeChat part
        JsonObject station = backend.data.get("common").getAsJsonArray("stations").get(0).getAsJsonObject();
        JsonElement followers = station.remove("WxFollowers");
        user.addProperty("MenuSet", "manage");
        try {
            HomeSecFragment home = (HomeSecFragment) main.getSupportFragmentManager().findFragmentByTag("home");
            home.onRefresh(null);
            final View info = main.findViewById(R.id.tv_diandan_info);
            TestSupport.waitFor(() -> info.getVisibility() == View.INVISIBLE);
            assertFalse(main.findViewById(R.id.ll_diandan).hasOnClickListeners());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_weixin_concern_count).getVisibility());
        } finally {
            station.add("WxFollowers", followers);
            user.addProperty("MenuSet", "station");
        }
    }

    /** The grid cell of the function tab with this menu name. */
    private static View cell(View root, String name, GridView[] grid) {
        if (root instanceof GridView) {
            GridView g = (GridView) root;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                if (name.equals(g.getAdapter().getItem(i))) {
                    grid[0] = g;
                    return g.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), name, grid);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(View root, String name) {
        GridView[] grid = new GridView[1];
        View cell = cell(root, name, grid);
        grid[0].performItemClick(cell, grid[0].indexOfChild(cell), 0);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void functionTabShowsTheUsersMenusWithIconsAndOpensTheirScreens() {
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_function)).setChecked(true);
        TestSupport.waitFor(() -> main.findViewById(R.id.lv_function) != null);
        View root = main.findViewById(R.id.lv_function);
        TestSupport.waitFor(() -> cell(root, "点单数", new GridView[1]) != null);

        View diandan = cell(root, "点单数", new GridView[1]);
        assertEquals(R.drawable.diandanshu, shadowOf(((ImageView) diandan.findViewById(R.id.iv_home_head_icon))
                .getDrawable()).getCreatedFromResId());
        tap(root, "点单数");
        assertEquals(DianDanDetailActivity.class.getName(), next(main));
        tap(root, "运单追踪");
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(0, search.getIntExtra("key", -1));
        tap(root, "面单数");
        assertEquals("面单数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myTabShowsTheUserAndItsFiveEntries() {
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_my)).setChecked(true);
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_my_name) != null);
        assertEquals("王伟", text(main, R.id.tv_my_name));
        int[] entries = {R.id.tv_user_info, R.id.tv_change_password, R.id.tv_recharge, R.id.tv_recharge_record,
                R.id.tv_purchase_record};
        Class<?>[] screens = {UserInfoActivity.class, ChangePassWordActivity.class, RechargeActivity.class,
                RechargeRecordActivity.class, PurchaseRecordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
    }

    private static void change(ChangePassWordActivity screen, String old, String neu, String sure) {
        ((EditText) screen.findViewById(R.id.et_oldPassWord)).setText(old);
        ((EditText) screen.findViewById(R.id.et_newPassWord)).setText(neu);
        ((EditText) screen.findViewById(R.id.et_surePassWord)).setText(sure);
        ShadowToast.reset();
        screen.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void changePasswordChecksItsFieldsAndReallyChangesIt() {
        ChangePassWordActivity screen = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
        change(screen, "", "a", "a");
        assertEquals("原密码不能为空,请重新输入", ShadowToast.getTextOfLatestToast());
        change(screen, "123456", "abc123", "abc124");
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        change(screen, "999999", "abc123", "abc123");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码不一致，修改失败！", ShadowToast.getTextOfLatestToast());
        try {
            change(screen, "123456", "abc123", "abc123");
            TestSupport.waitFor(screen::isFinishing);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals("abc123", user.get("Password").getAsString());
        } finally {
            user.addProperty("Password", "123456");
        }
    }

    @Test
    public void backTwiceLeavesAndARefusedStoragePermissionOpensTheSettings() {
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back within a second must leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() {
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo", "ZXhwaXJlZA==");
        Robolectric.buildActivity(CommonActivity.class).setup();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录超时，请从新登录！", ShadowToast.getTextOfLatestToast());
    }
}
