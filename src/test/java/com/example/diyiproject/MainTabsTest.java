/*
 * Drives CommonActivity's home, function and my tabs, the change-password screen, double-back
 * exit, the storage permission answer and session expiry against the shared test backend. setUp
 * puts in shared preferences what a station login leaves: the encoded OpenId of the first seeded
 * user, a station account, a name and the station menu set. Tests that edit the live backend JSON
 * (WxFollowers, MenuSet, Password) put the seeded values back in finally blocks. The cell and tap
 * helpers find a function-grid cell by its menu name in the view tree. DISPATCH gives the screen,
 * SearchActivity key or toast each menu name must produce.
 */
package com.example.diyiproject;

import static com.example.diyiproject.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.diyiproject.activity.ChangePassWordActivity;
import com.example.diyiproject.activity.CommonActivity;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.SearchActivity;
import com.example.diyiproject.activity.UserInfoActivity;
import com.example.diyiproject.activity.stationmaster.DianDanDetailActivity;
import com.example.diyiproject.activity.stationperson.PurchaseRecordActivity;
import com.example.diyiproject.activity.stationperson.RechargeActivity;
import com.example.diyiproject.activity.stationperson.RechargeRecordActivity;
import com.example.diyiproject.fragment.HomeFragment;
import com.example.diyiproject.fragment.HomeSecFragment;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonArray;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.Backend;

/** The main screen's tabs, user info and password, leaving, and an expired session. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Shared test backend, whose JSON data the tests read and edit directly.
     */
    private Backend backend;
    /**
     * The first seeded user, a live object inside the backend data, so property changes here are
     * what the server sees.
     */
    private JsonObject user;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        user = backend.data.get("common").getAsJsonArray("users").get(0).getAsJsonObject();
        // what a login of wangwei stores
        Context c = RuntimeEnvironment.getApplication();
        // trim drops the line break Base64.DEFAULT appends.
        SharedPrefsHelper.saveString(c, "login_userinfo",
                Base64.encodeToString(user.get("OpenId").getAsString().getBytes(), Base64.DEFAULT).trim());
        SharedPrefsHelper.saveString(c, "station_account", "BJ001");
        SharedPrefsHelper.saveString(c, "name", "王伟");
        // Menus are stored as the JSON text of the station menu set's group array.
        SharedPrefsHelper.saveString(c, "menus", backend.data.get("common").getAsJsonObject("menuSets")
                .getAsJsonArray("station").toString());
    }

    /**
     * Pops the next started intent off the activity's shadow queue; throws NullPointerException if
     * nothing was started.
     */
    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTabShowsTheStoredCountsAndFollowsTheJumpFlags() {
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        final View loading = main.findViewById(R.id.ll_diandan_loading);
        // The loading row hides once the home counts have been answered, so the values below are
        // only checked after that.
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        // The expected counts come from the seeded station data in the backend.
        assertEquals("7", text(main, R.id.tv_day_diandan));
        assertEquals("3", text(main, R.id.tv_day_jijian));
        assertEquals("0", text(main, R.id.tv_day_yichangjian));
        assertEquals("1", text(main, R.id.tv_month_yichangjian));
        assertEquals("70", text(main, R.id.tv_all_paijian));
        assertEquals("13", text(main, R.id.tv_weixin_concern_count));
        assertEquals("今日新增：3", text(main, R.id.tv_weixin_concern_add));
        assertTrue(text(main, R.id.tv_home_notify_content).startsWith("新版问题件"));
        main.findViewById(R.id.ll_diandan).performClick();
        assertEquals(DianDanDetailActivity.class.getName(), next(main));
        main.findViewById(R.id.tv_home_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(main));

        // a refresh after the server turned Jump off and stopped sending the WeChat part
        JsonObject station = backend.data.get("common").getAsJsonArray("stations").get(0).getAsJsonObject();
        // remove returns the removed element, so the finally block can put the same value back.
        JsonElement followers = station.remove("WxFollowers");
        user.addProperty("MenuSet", "manage");
        try {
            // The home page is looked up by its fragment tag "home".
            HomeSecFragment home = (HomeSecFragment) main.getSupportFragmentManager().findFragmentByTag("home");
            // Calling onRefresh directly reloads the counts without simulating a swipe.
            home.onRefresh(null);
            final View info = main.findViewById(R.id.tv_diandan_info);
            TestSupport.waitFor(() -> info.getVisibility() == View.INVISIBLE);
            // With the jump flag off, the order row has no click listener left.
            assertFalse(main.findViewById(R.id.ll_diandan).hasOnClickListeners());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_weixin_concern_count).getVisibility());
        } finally {
            station.add("WxFollowers", followers);
            user.addProperty("MenuSet", "station");
        }
    }

    @Test
    public void theFirstHomePageListsItsStatisticsUnderAHeader() {
        // A bare FragmentActivity hosts HomeFragment alone, so only that fragment's own views are
        // inspected.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        assertEquals(1, ((ListView) host.findViewById(R.id.lv_home)).getHeaderViewsCount());
        assertEquals(10, ((GridView) host.findViewById(R.id.gv_home_icon)).getAdapter().getCount());
    }

    /** The grid cell of the function tab with this menu name. */
    private static View cell(View root, String name, GridView[] grid) {
        // Depth-first search; the grid holding the match is returned through grid[0], since the
        // method returns only the cell.
        if (root instanceof GridView) {
            GridView g = (GridView) root;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                if (name.equals(g.getAdapter().getItem(i))) {
                    grid[0] = g;
                    // Child index equals adapter position only while the grid is unscrolled; a
                    // cell not yet laid out gives null, and the caller's loop then keeps
                    // searching.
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

    /**
     * grid[0] stays null if no cell has the name, so a missing menu fails here with
     * NullPointerException.
     */
    private static void tap(View root, String name) {
        GridView[] grid = new GridView[1];
        View cell = cell(root, name, grid);
        // The position passed is the cell's child index, matching the adapter position for an
        // unscrolled grid.
        grid[0].performItemClick(cell, grid[0].indexOfChild(cell), 0);
    }

    /** jobs-common §1.3: child name → screen under activity/ ("#n": SearchActivity's "key"; "!": a toast of the name). */
    private static final String[] DISPATCH = {
            "点单数=stationmaster.DianDanDetail", "签单数=stationmaster.QianDanDetail", "问题件=stationmaster.WenTiDetail",
            "滞留件=stationmaster.ZhiLiuDetail", "寄件数=stationmaster.JiJianDetail", "面单数=!", "交接数=stationmaster.ConnectUp",
            "站点收入=!", "派件统计=managemaster.ReceiveStatistic", "揽件统计=managemaster.SendStatistics",
            "收入统计=managemaster.IncomeStatistic", "运单追踪=Search#0", "寄件查询=Search#1", "短信查询=Search#2",
            "快递公司设置=stationmaster.ExpressSetting", "客户设置=stationmaster.ClientSetting",
            "考勤提交=stationmaster.PartTimerTime", "站点人员设置=stationmaster.PartTimer",
            "黄白名单设置=stationmaster.BlackWhiteList", "智能柜查询=!",
            "站点派件指数=stationexponent.StationSendPiecesIndex", "站点揽件指数=stationexponent.StationReceivePiecesIndex",
            "站点收入指数=stationexponent.StationIncomePiecesIndex", "站点综合指数=stationexponent.StationZongHePiecesIndex",
            "揽件月报表=stationform.StationReceiveForm", "派件月报表=stationform.StationSendForm", "日报表=stationform.DayForm",
            "揽件回款=stationform.LanJianHuiKuan", "公司派件统计=companystatistics.CompanyPaiJianStatistics",
            "公司揽件统计=companystatistics.CompanyJiJianStatistics", "公司揽费统计=companystatistics.CompanyIncomeStatistics",
            "工单（站点）=workorder.ClientWorkOrder", "工单（售后）=AftermarketWorkOrder", "任务=oapackage.OAMain",
            "派件指数=manageexponent.ManageSendPiecesIndex", "揽件指数=manageexponent.ManageReceivePiecesIndex",
            "收入指数=manageexponent.ManageIncomePiecesIndex", "综合指数=manageexponent.ManageZongHePiecesIndex",
            "平均指数=manageexponent.ManageAveragePiecesIndex"};

    /**
     * The tall screen qualifier gives the function list room to lay out its rows during the test.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void functionTabShowsTheUsersMenusWithIconsAndEveryCellOpensItsScreen() {
        // the groups of all three seeded menu sets, so that every child name the server hands out is a cell
        JsonArray all = new JsonArray();
        // Every seeded menu set's groups are joined into one list, so each child name appears in
        // the grid at least once.
        for (Map.Entry<String, JsonElement> set : backend.data.get("common").getAsJsonObject("menuSets").entrySet()) {
            all.addAll(set.getValue().getAsJsonArray());
        }
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "menus", all.toString());
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_function)).setChecked(true);
        // The function page's views exist only after its tab is checked, so the list is polled
        // for.
        TestSupport.waitFor(() -> main.findViewById(R.id.lv_function) != null);
        View root = main.findViewById(R.id.lv_function);
        TestSupport.waitFor(() -> cell(root, "点单数", new GridView[1]) != null);
        tap(root, "点单数");
        assertEquals(DianDanDetailActivity.class.getName(), next(main));
        shadowOf(main).clearNextStartedActivities(); // the storage permission request

        Map<String, String> dispatch = new HashMap<String, String>();
        // Each entry has exactly one "=": "运单追踪=Search#0" maps the name to "Search#0".
        for (String d : DISPATCH) dispatch.put(d.split("=")[0], d.split("=")[1]);
        Set<String> seen = new HashSet<String>();
        // The list carries a header, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter has one row per menu group.
        ListAdapter groups = ((HeaderViewListAdapter) ((ListView) root).getAdapter()).getWrappedAdapter();
        for (int g = 0; g < groups.getCount(); g++) {
            // Inflating each group row fresh with a null convertView gives its grid regardless of
            // what is on screen.
            GridView grid = (GridView) groups.getView(g, null, (ViewGroup) root).findViewById(R.id.gv_function);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                String name = (String) grid.getAdapter().getItem(i), target = dispatch.get(name);
                // getCreatedFromResId is 0 when the drawable did not come from a resource, so the
                // assertion demands a real icon that is not the launcher fallback.
                int icon = shadowOf(((ImageView) grid.getAdapter().getView(i, null, grid)
                        .findViewById(R.id.iv_home_head_icon)).getDrawable()).getCreatedFromResId();
                assertTrue(name, icon != 0 && icon != R.drawable.ic_launcher);
                // Resetting first means the latest toast can only come from this click.
                ShadowToast.reset();
                // A null view is passed; the item listener must work from the position alone.
                grid.performItemClick(null, i, 0);
                Intent started = shadowOf(main).getNextStartedActivity();
                if ("!".equals(target)) {
                    assertEquals(name, ShadowToast.getTextOfLatestToast());
                    assertNull(name, started);
                } else {
                    // "Search#1" splits into ["Search", "1"], expecting SearchActivity with int
                    // extra key 1; a target without "#" yields one part and no key check.
                    String[] t = target.split("#");
                    assertEquals(name, "com.example.diyiproject.activity." + t[0] + "Activity",
                            started.getComponent().getClassName());
                    if (t.length > 1) assertEquals(name, Integer.parseInt(t[1]), started.getIntExtra("key", -1));
                }
                seen.add(name);
            }
        }
        // A name absent from DISPATCH already fails in the loop because its target is null; this
        // check catches the reverse, a mapped name that no grid showed.
        assertEquals(dispatch.keySet(), seen);
    }

    @Test
    public void myTabShowsTheUserAndItsFiveEntries() {
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_my)).setChecked(true);
        // The my tab's views are inflated only after the tab is checked.
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_my_name) != null);
        assertEquals("王伟", text(main, R.id.tv_my_name));
        int[] entries = {R.id.tv_user_info, R.id.tv_change_password, R.id.tv_recharge, R.id.tv_recharge_record,
                R.id.tv_purchase_record};
        Class<?>[] screens = {UserInfoActivity.class, ChangePassWordActivity.class, RechargeActivity.class,
                RechargeRecordActivity.class, PurchaseRecordActivity.class};
        // Each click is checked at once, so next pops exactly the intent that click started.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
    }

    @Test
    public void aRecreatedMainScreenKeepsOneHomePage() {
        // recreate destroys and rebuilds the activity; restored fragments plus a fresh add would
        // give two "home" tags.
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().recreate().get();
        int homes = 0;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if ("home".equals(page.getTag())) homes++;
        }
        assertEquals(1, homes);
    }

    /**
     * Toasts are reset before the commit so the assertion after it sees only this attempt's
     * message.
     */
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
        // An empty old password is refused before anything else is compared.
        change(screen, "", "a", "a");
        assertEquals("原密码不能为空,请重新输入", ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation is refused locally, before any request.
        change(screen, "123456", "abc123", "abc124");
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong old password is only detected by the server, so the toast is awaited.
        change(screen, "999999", "abc123", "abc123");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码不一致，修改失败！", ShadowToast.getTextOfLatestToast());
        try {
            change(screen, "123456", "abc123", "abc123");
            TestSupport.waitFor(screen::isFinishing);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            // The backend user's Password really changed; the finally block restores the seeded
            // one for other tests.
            assertEquals("abc123", user.get("Password").getAsString());
        } finally {
            user.addProperty("Password", "123456");
        }
    }

    @Test
    public void backTwiceLeavesAndARefusedStoragePermissionOpensTheSettings() {
        CommonActivity granted = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // Drops the intent that the permission request itself started.
        shadowOf(granted).getNextStartedActivity(); // the permission request itself
        granted.onRequestPermissionsResult(1, shadowOf(granted).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer starts nothing further.
        assertNull(shadowOf(granted).getNextStartedActivity());
        CommonActivity main = Robolectric.buildActivity(CommonActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied answer opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed (true) and only warns with a toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes except exit, which throws, so System.exit(0) from the
        // second back becomes an exception the test can catch instead of ending the JVM.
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
            // The previous security manager is always restored, even when the assertion fails.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() {
        // Stores a login value the backend does not accept as a session.
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo", "ZXhwaXJlZA==");
        Robolectric.buildActivity(CommonActivity.class).setup();
        // The start is recorded on the application shadow; peek leaves the intent queued for the
        // get below.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录超时，请从新登录！", ShadowToast.getTextOfLatestToast());
    }
}
