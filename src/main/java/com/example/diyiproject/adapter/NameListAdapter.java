/*
 * Lists strings, each with a 1-based row number and a delete icon. Tapping the icon posts the
 * tapped string as PhoneNumber, together with the station account and the stored login id, to the
 * list delete endpoint. If the reply code is OK, the string is removed from the list and the view
 * is refreshed. The account and the number are Base64-encoded from UTF-8 bytes.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NameListAdapter extends GenericListAdapter<String> {
    private Context context2;
    private LayoutInflater inflater;
    private String openId;
    private String stationAccount;
    private String phoneNumber;
    /**
     * The list passed in. getCount, getView and the delete reply all work on this one object.
     */
    private ArrayList names;

    public NameListAdapter(Context context, ArrayList<String> names) {
        super(context, names);
        this.names = names;
        this.context2 = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count comes straight from names, so a removed entry drops its row on the next
        // refresh.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string at it.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        NameListViewHolder listViewHolder = null;
        if(view == null) {
            listViewHolder = new NameListViewHolder();
            view = inflater.inflate(R.layout.item_listview_name_list, null);
            listViewHolder.nameText = (TextView) view.findViewById(R.id.tv_account_name);
            listViewHolder.numberText = (TextView) view.findViewById(R.id.tv_account_number);
            listViewHolder.indexIcon = (ImageView) view.findViewById(R.id.tv_account_index);
            view.setTag(listViewHolder);
        } else {
            listViewHolder = (NameListViewHolder) view.getTag();
        }
        listViewHolder.nameText.setText(names.get(position).toString());
        // Numbers are 1-based: position 0 shows "1".
        listViewHolder.numberText.setText(position + 1 + "");
        listViewHolder.indexIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //通过volley向服务器发送需要删除的数据
                final Object tappedName = names.get(position);
                Map<String, String> map = new HashMap<>();
                try {
                    openId = SharedPrefsHelper.getString2(context2, "login_userinfo", "");
                    stationAccount = Base64.encodeToString(SharedPrefsHelper.getString2(context2, "station_account", "").getBytes("UTF-8"), Base64.DEFAULT);
                    phoneNumber = Base64.encodeToString(tappedName.toString().getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put("StationAccount", stationAccount);
                map.put("OpenId", openId);
                map.put("PhoneNumber", phoneNumber);
                // On a request error nothing happens, and the entry stays in the list.
                VolleyRequestManager.postString(ApiUrls.blackWhiteListDeleteUrl, "" + context2, true, map, new StringRequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        ParsedResponse message = ResponseParser.parseMessage(result);
                        String code = message.getCode();
                        String msg = message.getData();
                        if("OK".equals(code)) {
                            names.remove(tappedName);
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {

                    }
                });
            }
        });
        return view;
    }


    public static class NameListViewHolder{
        TextView nameText;
        TextView numberText;
        ImageView indexIcon;
    }
}
