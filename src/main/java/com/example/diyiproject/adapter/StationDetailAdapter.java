/*
 * Renders a two-level menu. Each row shows a top-level menu name above a nested list of that
 * menu's child entries, which a StationInfoAdapter fills. Tapping a child entry turns its text
 * into a string, matches it against fixed labels and opens the matching screen through
 * ActivityNavigator with the station account. The outer row position picks the menu, and the
 * nested tap position picks the child inside it; both lookups go through the same menus list.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.diyiproject.R;
import com.example.diyiproject.activity.stationexponent.StationIncomePiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationReceivePiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationSendPiecesIndexActivity;
import com.example.diyiproject.activity.stationexponent.StationZongHePiecesIndexActivity;
import com.example.diyiproject.activity.stationform.DayFormActivity;
import com.example.diyiproject.activity.stationform.LanJianHuiKuanShowActivity;
import com.example.diyiproject.activity.stationform.StationReceiveFormShowActivity;
import com.example.diyiproject.activity.stationform.StationSendFormShowActivity;
import com.example.diyiproject.activity.stationmaster.ConnectShowActivity;
import com.example.diyiproject.activity.stationmaster.DianDanDetailActivity;
import com.example.diyiproject.activity.stationmaster.JiJianDetailActivity;
import com.example.diyiproject.activity.stationmaster.PartTimerTimeShowActivity;
import com.example.diyiproject.activity.stationmaster.QianDanDetailActivity;
import com.example.diyiproject.activity.stationmaster.WenTiDetailActivity;
import com.example.diyiproject.activity.stationmaster.ZhiLiuDetailActivity;
import com.example.diyiproject.bean.MenusBean;
import com.example.diyiproject.customview.CustomListView;
import com.example.diyiproject.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class StationDetailAdapter extends BaseAdapter {

    /**
     * Top-level menus. Each one supplies the row title, the children for the nested adapter and
     * the children used for the tap lookup, so both always read the same list.
     */
    private List<MenusBean> menus;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Passed unchanged to every screen a child tap opens.
     */
    private String stationAccount;
    private ArrayList<String> names;

    /**
     * stationAccount is forwarded to the detail screens. names is handed unchanged to every
     * nested StationInfoAdapter.
     */
    public StationDetailAdapter(List<MenusBean> menus, Context context, String stationAccount, ArrayList<String>names) {
        this.menus = menus;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.stationAccount = stationAccount;
        this.names = names;
    }

    @Override
    public int getCount() {
        // A null menu list shows as empty instead of failing.
        return menus == null ? 0 : menus.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the menu bean itself. The row id below is just the position.
        return menus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        StationDetailViewHolder viewHolder = null;
        // Inflate and cache the title and nested list views only on the first use of a row;
        // recycled rows take them from the tag.
        if(view == null) {
            viewHolder = new StationDetailViewHolder();
            view = inflater.inflate(R.layout.item_listview_station_detail, null);
            viewHolder.typeText = (TextView) view.findViewById(R.id.tv_station_detail_type);
            viewHolder.listView = (CustomListView) view.findViewById(R.id.lv_station_detail_info);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StationDetailViewHolder)view.getTag();
        }
        // The title comes from the menu's name, which is also handed to the nested adapter.
        viewHolder.typeText.setText(menus.get(position).getName());
        // A new StationInfoAdapter is built on every bind, including recycled rows, so the nested
        // list always shows the children of the menu at this position rather than a previous one.
        StationInfoAdapter infoAdapter = new StationInfoAdapter(menus.get(position).getChildMenus(), context, names, menus.get(position).getName());//所有第二级名称
        viewHolder.listView.setAdapter(infoAdapter);
        // A new listener replaces the old one on each bind and captures the outer position.
        // position2 then indexes into that menu's children: outer 1 and inner 2 select child index
        // 2 of menu 1.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // "" + value turns the child into its string form. A null child becomes "null",
                // which matches no case, so the tap does nothing.
                switch("" + menus.get(position).getChildMenus().get(position2)) {
                    // Labels are matched by exact text, so a child whose text matches no case does
                    // nothing on tap. Renaming a child entry means changing its case here too. Every
                    // entry passes the station account with the same trailing argument 2.
                    case "\u70b9\u5355\u6570":
                        //跳转到点单数

                        ActivityNavigator.startActivityWithAccount(context, DianDanDetailActivity.class, stationAccount, 2);
                        break;
                    case "\u7b7e\u5355\u6570":
                        //跳转到签单数
                        ActivityNavigator.startActivityWithAccount(context, QianDanDetailActivity.class, stationAccount, 2);
                        break;
                    case "\u95ee\u9898\u4ef6":
                        //跳转到问题件
                        ActivityNavigator.startActivityWithAccount(context, WenTiDetailActivity.class, stationAccount, 2);
                        break;
                    case "\u6ede\u7559\u4ef6":
                        //跳转到滞留件
                        ActivityNavigator.startActivityWithAccount(context, ZhiLiuDetailActivity.class, stationAccount, 2);
                        break;
                    case "\u5bc4\u4ef6\u6570":
                        //跳转到寄件数
                        ActivityNavigator.startActivityWithAccount(context, JiJianDetailActivity.class, stationAccount, 2);
                        break;
                    case "\u4ea4\u63a5\u6570":
                        //跳转到（站点）交接数
                        ActivityNavigator.startActivityWithAccount(context, ConnectShowActivity.class, stationAccount, 2);
                        break;
                    case "\u7ad9\u70b9\u6d3e\u4ef6\u6307\u6570":
                        //跳到给的站点
                        ActivityNavigator.startActivityWithAccount(context, StationSendPiecesIndexActivity.class, stationAccount, 2);
                        break;
                    case "\u7ad9\u70b9\u63fd\u4ef6\u6307\u6570":
                        //跳到给的站点
                        ActivityNavigator.startActivityWithAccount(context, StationReceivePiecesIndexActivity.class, stationAccount, 2);
                        break;
                    case "\u7ad9\u70b9\u6536\u5165\u6307\u6570":
                        //跳到给的站点
                        ActivityNavigator.startActivityWithAccount(context, StationIncomePiecesIndexActivity.class, stationAccount, 2);
                        break;
                    case "\u7ad9\u70b9\u7efc\u5408\u6307\u6570":
                        //跳到给的站点
                        ActivityNavigator.startActivityWithAccount(context, StationZongHePiecesIndexActivity.class, stationAccount, 2);
                        break;
                    case "\u8003\u52e4\u63d0\u4ea4":
                        //跳到给的站点
                        ActivityNavigator.startActivityWithAccount(context, PartTimerTimeShowActivity.class, stationAccount, 2);
                        break;
                    case "\u65e5\u62a5\u8868":
                        ActivityNavigator.startActivityWithAccount(context, DayFormActivity.class, stationAccount, 2);
                        break;
                    case "\u63fd\u4ef6\u56de\u6b3e":
                        ActivityNavigator.startActivityWithAccount(context, LanJianHuiKuanShowActivity.class, stationAccount, 2);
                        break;
                    case "\u6d3e\u4ef6\u6708\u62a5\u8868":
                        ActivityNavigator.startActivityWithAccount(context, StationSendFormShowActivity.class, stationAccount, 2);
                        break;
                    case "\u63fd\u4ef6\u6708\u62a5\u8868":
                        ActivityNavigator.startActivityWithAccount(context, StationReceiveFormShowActivity.class, stationAccount, 2);
                        break;
                }
            }
        });
        return view;
    }



    /**
     * Cached in each row's tag so recycled rows skip findViewById for the title and the nested
     * list.
     */
    public static class StationDetailViewHolder{
        TextView typeText;
        CustomListView listView;
    }
}
