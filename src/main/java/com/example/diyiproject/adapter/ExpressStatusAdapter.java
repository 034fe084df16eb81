/*
 * Lists couriers with a name, a fixed head icon and a status icon for enabled or disabled. Tapping
 * the status icon posts the station account, the stored login id and the courier's name to a
 * server endpoint chosen by the row's current status. When the parsed reply code is OK, the row's
 * status is flipped and the list is redrawn. The account and the name are Base64-encoded from
 * UTF-8 bytes, while the login value is sent as stored. Request errors are ignored and leave the
 * status unchanged.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.ExpressStatusBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressStatusAdapter extends BaseAdapter {
    private List<ExpressStatusBean> statuses;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled on each tap just before the request is built, and kept in these fields between taps.
     */
    private String openId;
    private String stationAccount;
    private String name;

    public ExpressStatusAdapter(List<ExpressStatusBean> statuses, Context context) {
        this.statuses = statuses;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ExpressStatusViewHolder viewHolder;
        // Read before the view check so it serves both new and reused rows.
        ExpressStatusBean bean = statuses.get(position);
        if (view == null) {
            view = View.inflate(context, R.layout.item_listview_express_status, null);
            viewHolder = new ExpressStatusViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_express_icon);
            viewHolder.statusIcon = (ImageView) view.findViewById(R.id.iv_express_status);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_express_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ExpressStatusViewHolder) view.getTag();
        }
        Resources resources = context.getResources();
        viewHolder.nameText.setText(bean.getName());
        // Only status "0" and "1" set an icon. Any other value leaves whatever the recycled view
        // or the layout last showed.
        if("0".equals(bean.getStatus())) viewHolder.statusIcon.setImageResource(R.drawable.tingyong);//停用
        else if("1".equals(bean.getStatus())) viewHolder.statusIcon.setImageResource(R.drawable.qiyong);//启用
        viewHolder.iconView.setImageResource(R.drawable.head_icon);
        // A new listener is set on every bind and replaces the one from the row's previous
        // position, so a tap acts on the item now shown.
        viewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //向名称为name的快递员发送启用和停用请求
                Map<String,String> map = new HashMap<String, String>();
                try {
                    // Values are read from SharedPrefsHelper at tap time, so a changed login or
                    // station account is used by the next tap.
                    openId = SharedPrefsHelper.getString2(context, "login_userinfo", "");
                    stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(context, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
                    name = Base64.encodeToString(statuses.get(position).getName().getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put("StationAccount", stationAccount);
                map.put("OpenId", openId);
                map.put("Name", name);
                // Status is read again from the list at tap time to pick the endpoint.
                if("0".equals(statuses.get(position).getStatus())) {//设置为启用
                    // Status "0" posts to stationCustomerDisableUrl and becomes "1" on an OK
                    // reply. The context's string form is passed as the second argument.
                    VolleyRequestManager.postString(ApiUrls.stationCustomerDisableUrl, "" + context, true, map, new StringRequestListener() {
                        @Override
                        public void requestSuccess(String result) {
                            ParsedResponse message = ResponseParser.parseMessage(result);
                            String code = message.getCode();
                            String msg = message.getData();
                            if("OK".equals(code)) {
                                // Setting the bean's status, then notifying, redraws the row with
                                // the other icon.
                                statuses.get(position).setStatus("1");
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {

                        }
                    });
                } else if("1".equals(statuses.get(position).getStatus())){//设置为停用
                    // Status "1" posts to stationCustomerEnabledUrl and becomes "0" on an OK
                    // reply.
                    VolleyRequestManager.postString(ApiUrls.stationCustomerEnabledUrl, "" + context, true, map, new StringRequestListener() {
                        @Override
                        public void requestSuccess(String result) {
                            ParsedResponse message = ResponseParser.parseMessage(result);
                            String code = message.getCode();
                            String msg = message.getData();
                            if("OK".equals(code)) {
                                statuses.get(position).setStatus("0");
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void requestError(VolleyError error) {

                        }
                    });
                }

            }
        });
        return view;
    }


    public class ExpressStatusViewHolder {
        ImageView iconView;
        ImageView statusIcon;
        TextView nameText;
    }
}
