/*
 * Binds a list of express parcel records to rows of item_listview_yundan, reusing inflated rows
 * through a view holder stored in each row's tag. getView fills every field from the record at
 * that position, turns numeric status codes into labels, and sets the company icon plus a blurred
 * copy of it as the row background. Each row's detail button posts that record's content to the
 * SMS content endpoint. A successful reply is written into the record's msgInfo, and
 * notifyDataSetChanged redraws the list so the next getView shows it in the content line. The
 * openId field is refreshed on every bind and read when a button is tapped.
 */
package com.example.diyiproject.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.CompanyInfo;
import com.example.diyiproject.bean.ExpressInfoBean;
import com.example.diyiproject.service.CompanyInfoService;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.BlurUtils;
import com.example.diyiproject.util.DateUtils;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 快件信息列表的Adapter
 */
public class ExpressInfoAdapter extends BaseAdapter {
    /**
     * 快件信息列表的Bean对象
     */
    private List<ExpressInfoBean> expressList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds only the id resolved in the most recent getView call; each bind overwrites it before
     * using it.
     */
    private int iconResId;
    /**
     * Read again from SharedPrefsHelper on every getView and read by the click listeners when
     * tapped, so a request sends whatever value the latest bind stored.
     */
    private String openId;
    /**
     * Passed unchanged as the tag of every detail request this adapter posts.
     */
    private String requestTag;
    /**
     * Only the value 1 shows the message block of a row; any other value hides it.
     */
    private int messageMode;

    //通过构造方法传入相应的参数
    public ExpressInfoAdapter(List<ExpressInfoBean> expressList, Context context, String tag, int messageMode) {
        super();
        this.expressList = expressList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        requestTag = tag;
        this.messageMode = messageMode;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks getView for one.
        return null == expressList ? 0 : expressList.size();
    }

    @Override
    public Object getItem(int i) {
        return expressList.get(i);
    }

    @Override
    public long getItemId(final int position) {

        // Row ids are the positions themselves, so they follow the current order of the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //获取当前位置的对象,用来显示列表中的具体信息
        final ExpressInfoBean bean = expressList.get(position);
        ExpressInfoViewHolder holder = null;
        // Rows are inflated and their child views looked up only when the list view offers no
        // recycled row; the holder kept in the tag lets later binds skip findViewById.
        if (convertView == null) {
            // With a null parent, the layout_ attributes on the row's root element in the XML are
            // not applied.
            convertView = View.inflate(context, R.layout.item_listview_yundan, null);
            holder = new ExpressInfoViewHolder();

            holder.companyIcon = (CircleImageView) convertView
                    .findViewById(R.id.iv_yundan_company_icon);
            holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            holder.expressNoText = (TextView) convertView.findViewById(R.id.tv_expressno);
            holder.expressNameText = (TextView) convertView.findViewById(R.id.tv_expressname);
            holder.codPriceText = (TextView) convertView.findViewById(R.id.tv_daofuprice);
            holder.prepayText = (TextView) convertView.findViewById(R.id.tv_daifuprice);
            holder.scanTimeText = (TextView) convertView.findViewById(R.id.tv_diandantime);
            holder.operatorText = (TextView) convertView.findViewById(R.id.tv_diandanuser);

            holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phonenumber);
            holder.signTimeText = (TextView) convertView.findViewById(R.id.tv_signingtime);
            holder.signerText = (TextView) convertView.findViewById(R.id.tv_signinguser);
            holder.smsStatusText = (TextView) convertView.findViewById(R.id.tv_smstatus);
            holder.goodsNoText = (TextView) convertView.findViewById(R.id.tv_huohao);
            holder.signKindText = (TextView) convertView.findViewById(R.id.tv_signingkind);
            holder.stationText = (TextView) convertView.findViewById(R.id.tv_stationname);
            holder.distributeWayText = (TextView) convertView.findViewById(R.id.tv_distributeway);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.detailButton = (Button) convertView.findViewById(R.id.btn_detail_info);

            //猫池消息
            holder.msgLayout = (LinearLayout) convertView.findViewById(R.id.ll_message_info);
            holder.msgContentText = (TextView) convertView.findViewById(R.id.tv_message_content);
            holder.msgCodeText = (TextView) convertView.findViewById(R.id.tv_message_code);
            holder.msgWayText = (TextView) convertView.findViewById(R.id.tv_message_way);

            convertView.setTag(holder);
        } else {
            // A recycled row still shows its previous record, so every field below is set again on
            // each bind.
            holder = (ExpressInfoViewHolder) convertView.getTag();
        }
        //猫池消息
        if (1 == messageMode) {
            holder.msgLayout.setVisibility(View.VISIBLE);
        } else {
            holder.msgLayout.setVisibility(View.GONE);
        }
        // Values are joined to the labels as they are, so a null field shows as the text null.
        holder.msgContentText.setText("短信内容：" + bean.getContent());
        holder.msgCodeText.setText("取件码：" + bean.getCode());
        holder.msgWayText.setText("短信方式：" + bean.getWay());
        holder.expressNoText.setText(bean.getExpressno());
        holder.expressNameText.setText(bean.getExpressname());
        //代付，代收进行特殊处理
        if (bean.getDaofuprice().equals("")) {
            // An empty collect-on-delivery price is shown as 0; the prepaid price below follows
            // the same rule.
            holder.codPriceText.setText("0");
        } else {
            holder.codPriceText.setText(bean.getDaofuprice());
        }
        if (bean.getDaifuprice().equals("")) {
            holder.prepayText.setText("0");
        } else {
            holder.prepayText.setText(bean.getDaifuprice());
        }

        // Entry and sign times both go through DateUtils.formatTimestamp before their labels are
        // added.
        String scanTime = DateUtils.formatTimestamp(bean.getDiandantime());
        holder.scanTimeText.setText("入库：" + scanTime);
        holder.operatorText.setText("操作者：" + bean.getDiandanuser());
        holder.phoneText.setText("收件人：" + bean.getPhonenumber());
        String signTime = DateUtils.formatTimestamp(bean.getSigningtime());
        holder.signTimeText.setText("签单：" + signTime);
        holder.signerText.setText("操作者：" + bean.getSigninguser());

        // The status text is parsed as an integer; an empty or non-numeric value counts as not
        // sent. 1 means sent, 2 success, 3 failed, and anything else not sent.
        int smsStatusInt;
        try {
            // Integer.valueOf also throws NumberFormatException for null, so a missing status
            // lands in the catch too; for example "7" parses to 7, matches no case below and ends
            // as 未发 (not sent).
            smsStatusInt = (int) Integer.valueOf(bean.getSmstatus()).longValue();
        } catch (NumberFormatException e) {
            smsStatusInt = 0;
        }
        String smsStatus = "";
        if (smsStatusInt == 1) {
            smsStatus = "已发";
        } else if (smsStatusInt == 2) {
            smsStatus = "成功";
        } else if (smsStatusInt == 3) {
            smsStatus = "失败";
        } else {
            smsStatus = "未发";
        }
        //在短信状态为未发的时候，隐藏按钮
        holder.smsStatusText.setText(smsStatus);
        // This identity check holds because the else branch above assigned the same interned
        // literal; INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (smsStatus == "未发") {
            holder.detailButton.setVisibility(View.INVISIBLE);
        } else {
            holder.detailButton.setVisibility(View.VISIBLE);
        }

        String singingKindStr = "";
        // Codes 1 to 4 map to 签收 (signed), 拒收 (refused), 退回 (returned) and 转址 (redirected); any
        // other value becomes 其他 (other). Only code 1 sets a text color here.
        if (bean.getSigningkind().equals("1")) {
            singingKindStr = "签收";
            holder.signKindText.setTextColor(Color.parseColor("#67B511"));
        } else if (bean.getSigningkind().equals("2")) {
            singingKindStr = "拒收";
        } else if (bean.getSigningkind().equals("3")) {
            singingKindStr = "退回";
        } else if (bean.getSigningkind().equals("4")) {
            singingKindStr = "转址";
        } else {
            singingKindStr = "其他";
        }
        holder.goodsNoText.setText(bean.getHuohao());
        holder.signKindText.setText(singingKindStr);
        //站点及派送方式
        if (!TextUtils.isEmpty(bean.getDistributeway())) {
            // The station line is only filled when a distribution way is present, and cleared
            // otherwise. 1 means manual shelf, 2 smart locker, and anything else unknown.
            int distributeWayInt = (int) Integer.valueOf(bean.getDistributeway()).longValue();

            // With no format arguments this is just the literal 未知 (unknown) with its trailing
            // space, used as the suffix for any way code other than 1 or 2.
            String distributeWayStr = String.format("未知 ");
            if (distributeWayInt == 1) {
                holder.stationText.setText("站点：" + bean.getStationname() + "  " + "人工货架");
            } else if (distributeWayInt == 2) {
                holder.stationText.setText("站点：" + bean.getStationname() + "  " + "智能柜");
            } else {
                holder.stationText.setText("站点：" + bean.getStationname() + "  " + distributeWayStr);
            }
        } else {
            // Clearing the text stops a recycled row from showing the previous record's station.
            holder.stationText.setText("");
        }

        // msgInfo stays empty until this row's detail request succeeds, so until then the line
        // asks the user to tap for details.
        if (bean.getMsgInfo() == null || bean.getMsgInfo().equals("")) {
            holder.contentText.setText("短信内容：点击查看详情");
        } else {
            holder.contentText.setText("短信内容：" + bean.getMsgInfo());
        }
        //获取当前应用资源,用来获取icon图片
        Resources res = context.getResources();
        if (bean != null) {
            // 通过公司名称获取公司对象,包含icon的名称，以及唯一编号
            CompanyInfo company = CompanyInfoService.getCompanyInfo(context, bean.getExpressname());
            // For a known company its drawable, found by name in the app package, is used as the
            // icon and, after BlurUtils.blurBitmap with 10, as the row background; for an unknown
            // one the launcher mipmap is used the same way. getIdentifier returns 0 when no
            // resource has that name.
            if (company != null) {
                //利用资源获取icon真实路径的id
                iconResId = res.getIdentifier(company.getIron_name(), "drawable", "com.example.diyiproject");
                holder.companyIcon.setImageResource(iconResId);
                //使用BlurUtils切换图片背景
                Bitmap bitmap = BitmapFactory.decodeResource(res,
                        iconResId);
                bitmap = BlurUtils.blurBitmap(bitmap, 10);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                holder.bgLayout.setBackground(bd);
            } else {
                iconResId = res.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
                holder.companyIcon.setImageResource(iconResId);
                Bitmap bitmap = BitmapFactory.decodeResource(res,
                        iconResId);
                bitmap = BlurUtils.blurBitmap(bitmap, 10);
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                holder.bgLayout.setBackground(bd);
            }
        } else {
            iconResId = res.getIdentifier("ic_launcher", "mipmap", "com.example.diyiproject");
            holder.companyIcon.setImageResource(iconResId);
        }
        //这里是获取详情事件，post方式
        openId = SharedPrefsHelper.getString2(context, "login_userinfo", "");
        // A new listener is attached on every bind, replacing the one from the row's previous
        // record, and it captures this bean and position.
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 传递相应的参数

                Map<String, String> requestMap = new HashMap<String, String>();
                try {
                // MsgNo is the record's content encoded as UTF-8 and then Base64 with DEFAULT
                // flags, which end the text with a newline.
                requestMap.put("MsgNo", Base64.encodeToString(bean.getContent().getBytes("UTF-8"), Base64.DEFAULT));
                requestMap.put("OpenId", openId);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 support is required on every Java platform, so this branch is not
                    // expected to run; if it did, neither MsgNo nor OpenId would be in the map.
                    e.printStackTrace();
                }

                // 设置是否支持缓存
                boolean shouldCache = true;
                // 获取控件数据
                VolleyRequestManager.postString(ApiUrls.smsContentUrl,
                        requestTag, shouldCache, requestMap,
                        new StringRequestListener() {
                            // Failures are ignored, so the row keeps its tap prompt and the user
                            // can tap again.
                            @Override
                            public void requestError(VolleyError error) {
                            }

                            @Override
                            public void requestSuccess(String result) {
                                //解析MSG
                                ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
                                // Only the code and data of the parsed reply are used; any code
                                // other than OK leaves the record unchanged.
                                String resultStr = parsedResponse.getCode();
                                String contentStr = parsedResponse.getData();

                                //更新详情之后刷新UI
                                if ("OK".equals(resultStr)) {
                                    // Data of two characters or fewer, the empty string included,
                                    // is stored as 没有记录 (no record); longer data is stored as the
                                    // message text.
                                    if (contentStr.equals("") || contentStr.length() <= 2) {
                                        expressList.get(position).setMsgInfo("没有记录");
                                        // notifyDataSetChanged makes the list call getView again,
                                        // which is where the new msgInfo reaches contentText.
                                        notifyDataSetChanged();
                                    } else {
                                        expressList.get(position).setMsgInfo(contentStr);
                                        notifyDataSetChanged();
                                    }

                                }
                            }
                        });
            }
        });


        return convertView;
    }

    /**
     * Holds the child views of one inflated row, found once when the row is created and reused on
     * every later bind.
     */
    public class ExpressInfoViewHolder {
        CircleImageView companyIcon;
        LinearLayout bgLayout;
        TextView expressNoText, expressNameText, codPriceText, prepayText, scanTimeText, operatorText;
        TextView phoneText, signTimeText, signerText, smsStatusText;
        TextView goodsNoText, signKindText, stationText, distributeWayText, contentText;
        Button detailButton;
        TextView msgContentText, msgCodeText, msgWayText;
        LinearLayout msgLayout;
    }
}
