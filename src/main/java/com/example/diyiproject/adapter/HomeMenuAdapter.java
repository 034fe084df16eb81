/*
 * Builds the home screen's menu list, where each row is a section title above a CustomGridView of
 * that section's child menu names. getView binds the title, creates a FunctionIconAdapter for the
 * row's child names, and installs a click listener on the grid. The listener turns the tapped
 * child's full name into an action through a string switch. Most names open an activity via
 * ActivityNavigator, and a few only show a Toast. SearchActivity is opened with an int extra of 0,
 * 1 or 2, chosen by which name was tapped. The switch and FunctionIconAdapter's label rules both
 * depend on the exact name strings carried by each MenusBean.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.diyiproject.R;
import com.example.diyiproject.activity.AftermarketWorkOrderActivity;
import com.example.diyiproject.activity.SearchActivity;
import com.example.diyiproject.activity.companystatistics.CompanyIncomeStatisticsActivity;
import com.example.diyiproject.activity.companystatistics.CompanyJiJianStatisticsActivity;
import com.example.diyiproject.activity.companystatistics.CompanyPaiJianStatisticsActivity;
import com.example.diyiproject.activity.manageexponent.ManageAveragePiecesIndexActivity;
import com.example.diyiproject.activity.manageexponent.ManageIncomePiecesIndexActivity;
import com.example.diyiproject.activity.manageexponent.ManageReceivePiecesIndexActivity;
import com.example.diyiproject.activity.manageexponent.ManageSendPiecesIndexActivity;
import com.example.diyiproject.activity.manageexponent.ManageZongHePiecesIndexActivity;
import com.example.diyiproject.activity.managemaster.IncomeStatisticActivity;
import com.example.diyiproject.activity.managemaster.ReceiveStatisticActivity;
import com.example.diyiproject.activity.managemaster.SendStatisticsActivity;
import com.example.diyiproject.activity.oapackage.OAMainActivity;
import com.example.diyiproject.activity.stationexponent.StationIncomePiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationReceivePiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationSendPiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationZongHePiecesIndexActivity;
import com.example.diyiproject.activity.stationform.DayFormActivity;
import com.example.diyiproject.activity.stationform.LanJianHuiKuanActivity;
import com.example.diyiproject.activity.stationform.StationReceiveFormActivity;
import com.example.diyiproject.activity.stationform.StationSendFormActivity;
import com.example.diyiproject.activity.stationmaster.BlackWhiteListActivity;
import com.example.diyiproject.activity.stationmaster.ClientSettingActivity;
import com.example.diyiproject.activity.stationmaster.ConnectUpActivity;
import com.example.diyiproject.activity.stationmaster.DianDanDetailActivity;
import com.example.diyiproject.activity.stationmaster.ExpressSettingActivity;
import com.example.diyiproject.activity.stationmaster.JiJianDetailActivity;
import com.example.diyiproject.activity.stationmaster.PartTimerActivity;
import com.example.diyiproject.activity.stationmaster.PartTimerTimeActivity;
import com.example.diyiproject.activity.stationmaster.QianDanDetailActivity;
import com.example.diyiproject.activity.stationmaster.WenTiDetailActivity;
import com.example.diyiproject.activity.stationmaster.ZhiLiuDetailActivity;
import com.example.diyiproject.activity.workorder.ClientWorkOrderActivity;
import com.example.diyiproject.bean.MenusBean;
import com.example.diyiproject.customview.CustomGridView;
import com.example.diyiproject.util.ActivityNavigator;

import java.util.List;

/**
 * Each item is one MenusBean section, and getItemId is simply its position.
 */
public class HomeMenuAdapter extends BaseAdapter {

    /**
     * A null list makes getCount return 0, so no rows are created.
     */
    private List<MenusBean> menus;
    private Context context;
    private LayoutInflater inflater;

    public HomeMenuAdapter(List<MenusBean> menus, Context context) {
        this.menus = menus;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return menus == null ? 0 : menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final because the anonymous click listener below captures it. That captured
     * value is how a tap inside the grid finds its section.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (null == convertView) {
            holder = new MenuViewHolder();
            // The row holds a nested grid. The grid's own cells are managed by the
            // FunctionIconAdapter set further down, not by this adapter.
            convertView = inflater.inflate(R.layout.item_listview_function, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_function_title);
            holder.gridView = (CustomGridView) convertView.findViewById(R.id.gv_function);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        // The title is shortened only for this one section name; every other section shows its
        // name as given.
        if ("公司统计数据".equals(menus.get(position).getName())) {
            holder.title.setText("公司数据");
        } else {
            holder.title.setText(menus.get(position).getName());
        }
        // A fresh child adapter is built on every bind, including for recycled rows. This keeps
        // the grid pointed at the current section's children rather than those of the row's
        // previous section.
        FunctionIconAdapter functionAdapter = new FunctionIconAdapter(menus.get(position).getChildMenus(), context);
        holder.gridView.setAdapter(functionAdapter);

        // The listener is replaced on every bind. A recycled row therefore dispatches using its
        // current position and never a stale one.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The string concatenation turns a null child name into the text null, which falls
                // to the default case. A plain switch on a null String would throw instead.
                String title = "" + menus.get(position).getChildMenus().get(i);
                // Cases must match the full child names. For example, tapping the cell labelled
                // 派件统计 in the company section carries 公司派件统计 and opens
                // CompanyPaiJianStatisticsActivity. It does not reach the 派件统计 case, which opens
                // ReceiveStatisticActivity.
                switch (title) {
                    case "点单数":
                        ActivityNavigator.startActivity(context, DianDanDetailActivity.class);
                        break;
                    case "签单数":
                        ActivityNavigator.startActivity(context, QianDanDetailActivity.class);
                        break;
                    case "问题件":
                        ActivityNavigator.startActivity(context, WenTiDetailActivity.class);
                        break;
                    case "滞留件":
                        ActivityNavigator.startActivity(context, ZhiLiuDetailActivity.class);
                        break;
                    case "寄件数":
                        ActivityNavigator.startActivity(context, JiJianDetailActivity.class);
                        break;
                    case "面单数":
                        // This name has no screen; it only shows a short Toast of its own text.
                        Toast.makeText(context, "面单数", Toast.LENGTH_SHORT).show();
                        break;
                    case "交接数":
                        ActivityNavigator.startActivity(context, ConnectUpActivity.class);
                        break;
                    case "站点收入":
                        // Shows the tapped name as a Toast instead of opening a screen, as the
                        // 智能柜查询 case does further down.
                        Toast.makeText(context, "" + menus.get(position).getChildMenus().get(i), Toast.LENGTH_SHORT).show();
                        break;
                    case "派件统计":
                        ActivityNavigator.startActivity(context, ReceiveStatisticActivity.class);
                        break;
                    case "揽件统计":
                        ActivityNavigator.startActivity(context, SendStatisticsActivity.class);
                        break;
                    case "收入统计":
                        ActivityNavigator.startActivity(context, IncomeStatisticActivity.class);
                        break;
                    case "运单追踪":
                        // Mode 0 of SearchActivity; the same activity is reused for 寄件查询 with 1
                        // and 短信查询 with 2.
                        ActivityNavigator.startActivityWithIntExtra(context, SearchActivity.class, 0);
                        break;
                    case "寄件查询":
                        ActivityNavigator.startActivityWithIntExtra(context, SearchActivity.class, 1);
                        break;
                    case "快递公司设置":
                        ActivityNavigator.startActivity(context, ExpressSettingActivity.class);
                        break;
                    case "客户设置":
                        ActivityNavigator.startActivity(context, ClientSettingActivity.class);
                        break;
                    case "考勤提交":
                        ActivityNavigator.startActivity(context, PartTimerTimeActivity.class);
                        break;
                    case "站点人员设置":
                        ActivityNavigator.startActivity(context, PartTimerActivity.class);
                        break;
                    case "黄白名单设置":
                        ActivityNavigator.startActivity(context, BlackWhiteListActivity.class);
                        break;
                    case "智能柜查询":
                        Toast.makeText(context, "" + menus.get(position).getChildMenus().get(i), Toast.LENGTH_SHORT).show();
                        break;
                    //快递公司指数分析
                    //派件指数
                    case "派件指数":
                        ActivityNavigator.startActivity(context, ManageSendPiecesIndexActivity.class);
                        break;
                    //揽件指数
                    case "揽件指数":
                        ActivityNavigator.startActivity(context, ManageReceivePiecesIndexActivity.class);
                        break;
                    //收入指数
                    case "收入指数":
                        ActivityNavigator.startActivity(context, ManageIncomePiecesIndexActivity.class);
                        break;
                    //综合指数
                    case "综合指数":
                        ActivityNavigator.startActivity(context, ManageZongHePiecesIndexActivity.class);
                        break;
                    //平均指数
                    case "平均指数":
                        ActivityNavigator.startActivity(context, ManageAveragePiecesIndexActivity.class);
                        break;

                    //站点指数
                    case "站点派件指数":
                        // These station-level names are separate cases from the shorter 派件指数 style
                        // names above, so each family opens its own activities.
                        ActivityNavigator.startActivity(context, StationSendPiecesIndexActivity.class);
                        break;
                    case "站点揽件指数":
                        ActivityNavigator.startActivity(context, StationReceivePiecesIndexActivity.class);
                        break;
                    case "站点收入指数":
                        ActivityNavigator.startActivity(context, StationIncomePiecesIndexActivity.class);
                        break;
                    case "站点综合指数":
                        ActivityNavigator.startActivity(context, StationZongHePiecesIndexActivity.class);
                        break;
                    //站点报表
                    case "揽件月报表":
                        // The station report cases each map one name to one activity with no extra
                        // data.
                        ActivityNavigator.startActivity(context, StationReceiveFormActivity.class);
                        break;
                    case "派件月报表":
                        ActivityNavigator.startActivity(context, StationSendFormActivity.class);
                        break;
                    case "日报表":
                        ActivityNavigator.startActivity(context, DayFormActivity.class);
                        break;
                    case "揽件回款":
                        ActivityNavigator.startActivity(context, LanJianHuiKuanActivity.class);
                        break;
                    //公司统计
                    case "公司派件统计":
                        // Reached by the full company names even though FunctionIconAdapter shows
                        // them as 派件统计, 揽件统计 and 揽费统计.
                        ActivityNavigator.startActivity(context, CompanyPaiJianStatisticsActivity.class);
                        break;
                    case "公司揽件统计":
                        ActivityNavigator.startActivity(context, CompanyJiJianStatisticsActivity.class);
                        break;
                    case "公司揽费统计":
                        ActivityNavigator.startActivity(context, CompanyIncomeStatisticsActivity.class);
                        break;
                    // The two work-order names are displayed as 售后工单 and 工单管理 but are matched here
                    // on their bracketed full names.
                    case "工单（站点）":
                        ActivityNavigator.startActivity(context, ClientWorkOrderActivity.class);
                        break;
                    case "工单（售后）":
                        ActivityNavigator.startActivity(context, AftermarketWorkOrderActivity.class);
                        break;
                    case "短信查询":
                        // Mode 2 of the shared SearchActivity.
                        ActivityNavigator.startActivityWithIntExtra(context, SearchActivity.class, 2);
                        break;
                    case "任务":
                        ActivityNavigator.startActivity(context, OAMainActivity.class);
                        break;
                    // Any name not listed above, including a null child rendered as the text null,
                    // does nothing on tap.
                    default:
                        break;
                }
            }
        });

        return convertView;
    }

    public static class MenuViewHolder {
        TextView title;
        CustomGridView gridView;
    }
}
