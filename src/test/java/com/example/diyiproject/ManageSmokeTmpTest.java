package com.example.diyiproject;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.example.diyiproject.activity.companystatistics.*;
import com.example.diyiproject.activity.manageexponent.*;
import com.example.diyiproject.activity.managemaster.*;
import com.example.diyiproject.fragment.YearFragment;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageSmokeTmpTest {
    @Test
    public void all() throws Exception {
        TestSupport.backend();
        JsonObject login = ManageStatisticsTest.reply("Account/Login", "UserName", "chenjing", "Password", "123456");
        SharedPrefsHelper.saveString(RuntimeEnvironment.getApplication(), "login_userinfo",
                Base64.encodeToString(login.get("OpenId").getAsString().getBytes(), Base64.DEFAULT).trim());
        ((BaseApplication) RuntimeEnvironment.getApplication()).setLoginInfo(login.get("Stations").toString(), login.get("Companys").toString());
        for (Class<? extends Activity> c : new Class[]{ManageAveragePiecesIndexActivity.class, ManageIncomePiecesIndexActivity.class,
                ManageReceivePiecesIndexActivity.class, ManageZongHePiecesIndexActivity.class}) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            ListView l = a.findViewById(R.id.lv_paijian_rank);
            TestSupport.waitFor(() -> l.getAdapter().getCount() > 0);
            TextView row = (TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_account_index);
            System.out.println("SMOKE " + c.getSimpleName() + " " + l.getAdapter().getCount() + " " + row.getText()
                + " title=" + ((TextView) a.findViewById(R.id.tv_title)).getText());
            a.findViewById(R.id.ll_area_select).performClick();
            ManageIndexTest.pick(1, 0, 0);
            TestSupport.waitFor(() -> true);
            System.out.println("SMOKE area " + ((TextView) a.findViewById(R.id.tv_area)).getText());
        }
        for (Class<? extends FragmentActivity> c : new Class[]{IncomeStatisticActivity.class, CompanyIncomeStatisticsActivity.class,
                CompanyJiJianStatisticsActivity.class}) {
            FragmentActivity a = Robolectric.buildActivity(c).setup().get();
            YearFragment y = ManageStatisticsTest.page(a, YearFragment.class);
            TestSupport.waitFor(() -> !ManageStatisticsTest.text(y, R.id.tv_max_value).isEmpty());
            System.out.println("SMOKE " + c.getSimpleName() + " year " + ManageStatisticsTest.text(y, R.id.tv_max_value)
                + " " + ManageStatisticsTest.text(y, R.id.tv_average_value) + " " + ManageStatisticsTest.text(y, R.id.tv_info2)
                + " express=" + ((TextView) a.findViewById(R.id.tv_express)).getText());
        }
    }
}
