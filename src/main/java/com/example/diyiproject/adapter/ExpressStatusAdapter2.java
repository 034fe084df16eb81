/*
 * Shows each express company with its icon, its name and an image for its status, reusing rows
 * through a view holder kept in the row tag. Tapping the status image builds a request from the
 * logged-in user, the station account and the row's code and category. That request is posted to
 * the disable endpoint when the status is 0, or to the enable endpoint when it is 1. On an OK
 * reply the record's status flips to the other value and notifyDataSetChanged redraws the row with
 * the other image. The four request fields are shared by every row's listener and are filled again
 * at each tap.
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
import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.bean.ExpressStatusBean;
import com.example.diyiproject.service.CompanyInfoService;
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

/**
 * 快递公司启用状态列表的Adapter
 */
public class ExpressStatusAdapter2 extends BaseAdapter {
    private Context context;
    private int iconResId;
    private List<ExpressStatusBean> statusList;
    private LayoutInflater inflater;
    /**
     * These four fields are filled inside a click handler and read right after to build its
     * request map, so they belong to no single row.
     */
    private String openId;
    private String stationAccount;
    private String code;
    private String category;


    public ExpressStatusAdapter2(List<ExpressStatusBean> statusList, Context context) {
        super();
        this.statusList = statusList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return null == statusList ? 0 : statusList.size();
    }

    @Override
    public Object getItem(int i) {
        return statusList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the positions themselves.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ExpressStatusBean bean = statusList.get(position);
        ExpressStatusViewHolder holder;
        // Rows are inflated and their views looked up only when no recycled row is given; later
        // binds take the holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listview_express_status, null);

            holder = new ExpressStatusViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_express_name);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_express_icon);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.iv_express_status);
            //将自定义的holder设置在view中
            convertView.setTag(holder);

        } else {
            //在已有的view中获取自定义的holder
            holder = (ExpressStatusViewHolder) convertView.getTag();
        }
        //获取当前应用资源,用来获取icon图片
        Resources res = context.getResources();
        // The company is looked up by its display name. A known company's drawable is found by
        // name in the app package, and an unknown one falls back to the launcher mipmap;
        // getIdentifier returns 0 when the name matches nothing.
        if (bean != null) {
            // 通过公司名称获取公司对象,包含icon的名称，以及唯一编号
            CompanyInfo company = CompanyInfoService.getCompanyInfo(context, bean.getName());
            if (company != null) {
                //利用资源获取icon真实路径的id
                iconResId = res.getIdentifier(company.getIron_name(), "drawable", "com.example.diyiproject");
                holder.iconImage.setImageResource(iconResId);
            } else {
                iconResId = res.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
                holder.iconImage.setImageResource(iconResId);
            }
        } else {
            iconResId = res.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
            holder.iconImage.setImageResource(iconResId);
        }
        holder.nameText.setText(bean.getName());
        // Status 0 shows R.drawable.tingyong and 1 shows R.drawable.qiyong; any other value sets
        // no image here.
        if ("0".equals(bean.getStatus())) {
            holder.statusImage.setImageResource(R.drawable.tingyong);
        } else if ("1".equals(bean.getStatus())) {
            holder.statusImage.setImageResource(R.drawable.qiyong);
        }
        //给启用禁用按钮设置监听事件
        holder.statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap reads the record through statusList and position at that moment rather
                // than through the captured bean.
                Map<String, String> requestMap = new HashMap<String, String>();
                try {
                    openId = SharedPrefsHelper.getString2(context, "login_userinfo", "");
                    // The station account, code and category are each encoded as UTF-8 and then
                    // Base64 with DEFAULT flags, which end the text with a newline; OpenId is sent
                    // as stored.
                    stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(context, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
                    code = Base64.encodeToString(statusList.get(position).getCode().getBytes("UTF-8"), Base64.DEFAULT);
                    category = Base64.encodeToString(statusList.get(position).getCategory().getBytes("UTF-8"), Base64.DEFAULT);

                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported in Java, so this is not expected to run; the puts
                    // below sit outside the try and would then send the fields' earlier values.
                    e.printStackTrace();
                }
                requestMap.put("StationAccount", stationAccount);
                requestMap.put("OpenId", openId);
                requestMap.put("Code", code);
                requestMap.put("Category", category);
                // For example, a record with status 0 posts to stationExpressCompanyDisableUrl and
                // becomes 1 on OK, while a record with status 1 posts to
                // stationExpressCompanyEnabledUrl and becomes 0. Any other status sends nothing.
                if ("0".equals(statusList.get(position).getStatus())) {
                    // The tag is the text of context.toString(), so all requests from the same
                    // context share one tag.
                    VolleyRequestManager.postString(ApiUrls.stationExpressCompanyDisableUrl,
                            "" + String.valueOf(context), true,
                            requestMap, new StringRequestListener() {

                                // Errors are ignored, leaving the status and its image unchanged.
                                @Override
                                public void requestError(VolleyError error) {

                                }

                                @Override
                                public void requestSuccess(String result) {
                                    // 如果请求成功，判断服务器给回的消息
                                    //解析MSG
                                    ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                                    String resultStr = parsedResponse.getCode();
                                    // The parsed data is read and discarded; only the code decides
                                    // the outcome.
                                    parsedResponse.getData();
                                    if ("OK".equals(resultStr)) {
                                        // Changing the record and then calling
                                        // notifyDataSetChanged redraws the row with the other
                                        // image.
                                        statusList.get(position).setStatus("1");
                                        notifyDataSetChanged();
                                    }

                                }
                            });
                } else if ("1".equals(statusList.get(position).getStatus())) {
                    VolleyRequestManager.postString(ApiUrls.stationExpressCompanyEnabledUrl,
                            "" + String.valueOf(context), true,
                            requestMap, new StringRequestListener() {

                                @Override
                                public void requestError(VolleyError error) {

                                }

                                @Override
                                public void requestSuccess(String result) {
                                    // 如果请求成功，判断服务器给回的消息
                                    //解析MSG
                                    ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                                    String resultStr = parsedResponse.getCode();
                                    parsedResponse.getData();
                                    if ("OK".equals(resultStr)) {
                                        statusList.get(position).setStatus("0");
                                        notifyDataSetChanged();
                                    }

                                }
                            });
                }

            }
        });

        return convertView;
    }


    /**
     * Caches the three child views of one row.
     */
    public class ExpressStatusViewHolder {
        TextView nameText;
        ImageView iconImage, statusImage;
    }
}
