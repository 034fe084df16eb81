/*
 * Lists station employees in swipeable rows whose menu holds delete and edit buttons. Tapping the
 * row body opens an employee page, and the edit button opens it through the editing navigator
 * call; the mode string picks the full-time or part-time activity. Delete asks for confirmation,
 * then posts the Base64-encoded employee id and the stored OpenId to the employee-leave endpoint.
 * On an OK reply it removes that worker from the list given to the constructor, in place, and
 * redraws.
 */
package com.example.diyiproject.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.stationmaster.StationFullEmployerEditActivity;
import com.example.diyiproject.activity.stationmaster.StationPartEmployerEditActivity;
import com.example.diyiproject.bean.PartTimerBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.swipelayout.SwipeMenuLayout;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 兼职员工适配器
 */
public class PartTimerAdapter extends GenericListAdapter<PartTimerBean> {
    private Context context;
    /**
     * "0" selects the full-time edit activity and "1" the part-time one; with any other value, row
     * and edit taps do nothing.
     */
    private String mode;
    private ArrayList<PartTimerBean> partTimers;
    /**
     * OpenId and EmployeeId are written just before each delete request is built and read right
     * after, so they hold the values of the last confirmed deletion.
     */
    private String openId;
    private String employeeId;

    public PartTimerAdapter(Context context, ArrayList<PartTimerBean> partTimers, String mode) {
        super(context, partTimers);
        this.context = context;
        this.partTimers = partTimers;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return partTimers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the PartTimerBean.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listview_part_timer, null);
            holder = new ViewHolder();
            holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head_icon_select);
            holder.telText = (TextView) convertView.findViewById(R.id.tv_part_timer_tel);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.iv_part_timer_sex);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_part_timer_name);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_part_timer_deleter);
            holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.sw_layout);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
            holder.editButton = (Button) convertView.findViewById(R.id.btnEdit);
            holder.detailContainer = (LinearLayout) convertView.findViewById(R.id.ll_detail_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // closeIfCached runs on every bind, reused rows included, and again after a delete
        // succeeds or is cancelled.
        holder.swipeLayout.closeIfCached();
        if ("1".equals(partTimers.get(position).getSex())) { //男性头像
            holder.sexIcon.setImageResource(R.drawable.nanicon);
            holder.headIcon.setImageResource(R.drawable.head_icon);
        } else if ("0".equals(partTimers.get(position).getSex())){  //女性头像
            holder.sexIcon.setImageResource(R.drawable.nvicon);
            holder.headIcon.setImageResource(R.drawable.nvheadicon);
        }
        holder.nameText.setText(partTimers.get(position).getName());

        holder.telText.setText(partTimers.get(position).getTel());


        //  跳转到兼职详情信息页
        holder.detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(mode)) {  //全职编辑
                    ActivityNavigator.startActivityWithPartTimer(context, StationFullEmployerEditActivity.class, partTimers.get(position));
                } else if ("1".equals(mode)) {  //兼职编辑
                    ActivityNavigator.startActivityWithPartTimer(context, StationPartEmployerEditActivity.class, partTimers.get(position));
                }
            }
        });
        // Final alias of the holder for use inside the nested dialog and network callbacks.
        final ViewHolder itemHolder = holder;
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog is not cancelable, so it closes only through its two buttons.
                builder.setCancelable(false);
                builder.setTitle("确定移除" + partTimers.get(position).getName() + "吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The bean is captured at confirmation, so the later removal
                                // targets this worker by identity even if list indexes shift
                                // before the reply arrives.
                                final PartTimerBean tappedTimer = partTimers.get(position);
                                Map<String, String> params = new HashMap<>();
                                try {
                                    // OpenId comes from the login_userinfo preference and defaults
                                    // to an empty string.
                                    openId = SharedPrefsHelper.getString2(context, "login_userinfo", "");
                                    // The employee id is UTF-8 encoded and sent as Base64 text; if
                                    // the encoding throws, the exception is only printed and
                                    // employeeId keeps its previous value.
                                    employeeId = Base64.encodeToString(partTimers.get(position).getId().getBytes("UTF-8"), Base64.DEFAULT);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                params.put("OpenId", openId);
                                params.put("EmployeeId", employeeId);
                                VolleyRequestManager.postString(ApiUrls.employeeLeaveUrl, "" + String.valueOf(context), true, params, new StringRequestListener() {
                                    @Override
                                    public void requestSuccess(String response) {
                                        ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                                        // The reply is parsed by ResponseParser, and only the code
                                        // "OK" leads to removal.
                                        String messageType = parsedResponse.getCode();
                                        parsedResponse.getData();
                                        if ("OK".equals(messageType)) {
                                            itemHolder.swipeLayout.closeIfCached();
                                            // Removes the worker confirmed in this dialog, then
                                            // redraws the list.
                                            partTimers.remove(tappedTimer);
                                            notifyDataSetChanged();
                                        }
                                    }

                                    // On failure nothing happens: the worker stays in the list and
                                    // the row's menu is left as it was.
                                    @Override
                                    public void requestError(VolleyError error) {

                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Cancelling only closes the swipe menu, and no request is sent.
                                itemHolder.swipeLayout.closeIfCached();
                            }
                        })
                        .show();
            }

        });
//跳转到兼职编辑页
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(mode)) {  //全职编辑
                    // Targets the same activities as a row tap and differs only in the navigator
                    // method and its extra true argument.
                    ActivityNavigator.startActivityWithPartTimerEdit(context, StationFullEmployerEditActivity.class, partTimers.get(position), true);
                } else if ("1".equals(mode)) {  //兼职编辑
                    ActivityNavigator.startActivityWithPartTimerEdit(context, StationPartEmployerEditActivity.class, partTimers.get(position), true);
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        ImageView headIcon;
        TextView telText;
        ImageView sexIcon;
        TextView nameText;
        ImageView deleteIcon;
        SwipeMenuLayout swipeLayout;
        Button deleteButton;
        Button editButton;
        LinearLayout detailContainer;
    }
}
