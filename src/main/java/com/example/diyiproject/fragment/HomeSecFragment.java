/*
 * Shows a home dashboard: a greeting image picked by the hour, an announcement, follower counts
 * and three count rows, all filled from one GET request. onCreateView inflates the layout, binds
 * the views (which starts the spinners), shows the loading dialog and calls loadHomeData. A
 * pull-to-refresh gesture calls loadHomeData again. The success callback splits the response into
 * per-section JSON strings and hands each one to an update method, which hides its block when the
 * value is the literal "null". The three Jump flags decide whether a row gets this fragment as its
 * click listener, and the handler ends the refresh animation and shows toasts.
 */
package com.example.diyiproject.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.SearchActivity;
import com.example.diyiproject.activity.stationmaster.DianDanDetailActivity;
import com.example.diyiproject.activity.stationmaster.JiJianDetailActivity;
import com.example.diyiproject.activity.stationmaster.WenTiDetailActivity;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.pulltorefresh.view.pullableview.PullToRefreshLayout;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSecFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootView;
    private TextView tvHomeSearch;
    private RelativeLayout rlHomeBg;
    private ImageView ivHomeTimeIcon;
    private TextView tvHomeNotifyContent;
    private TextView tvDayDiandan;
    private TextView tvDayJijian;
    private TextView tvMonthDiandan;
    private TextView tvMonthJijian;
    private TextView tvDayYichangjian;
    private TextView tvMonthYichangjian;
    /**
     * Set by updateGreeting to the wall-clock milliseconds used for the hour check.
     */
    private Long currentTime;
    private ImageView ivDiandan;
    private ImageView ivJijian;
    private ImageView ivYichang;
    private LinearLayout llNotifyShow;
    private TextView tvWeixinConcernAdd;
    private TextView tvWeixinConcernCount;
    private TextView tvTitleWeixinConcern;
    private TextView tvDiandanInfo;
    private TextView tvJijianInfo;
    private TextView tvYichangInfo;
    private LinearLayout llDiandan;
    private LinearLayout llJijian;
    private LoadingDialog loadingDialog;
    private PullToRefreshLayout pullToRefreshLayout;
    private ImageView ivDiandanLoading;
    private ImageView ivJijianLoading;
    private ImageView ivYichangLoading;
    private LinearLayout llDiandanLoading;
    private LinearLayout llJijianLoading;
    private LinearLayout llYichangLoading;
    /**
     * A single Animation instance shared by all three spinner images. It must be loaded before
     * initViews, which starts it on each of them.
     */
    private Animation rotatingAnimation;
    private RelativeLayout rlSearch;
    private TextView tvAllPaijian;
    /**
     * Last Jump values from the response. Each update method stores its flag and uses it to attach
     * or remove that row's click listener.
     */
    private boolean jumpDiandan;
    private boolean jumpJijian;
    private boolean jumpYichang;
    private LinearLayout llAllPaijian;
    private LinearLayout llYichang;

    public HomeSecFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeSecFragment.
     */
    public static HomeSecFragment newInstance(String param1, String param2) {
        // Fragment arguments are kept by the framework and handed back when the fragment is
        // recreated, which is why the values go in a Bundle rather than the constructor.
        HomeSecFragment fragment = new HomeSecFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 将日期格式化成像“HH”这样的格式
     */
    public static String formatHour(Date date) {
        // HH gives the 24-hour hour as two digits, for example "21" for 9 p.m. A new formatter is
        // made on each call and uses the default time zone.
        SimpleDateFormat mFormat = new SimpleDateFormat("HH");
        return mFormat.format(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_sec, container, false);

        // Loaded before initViews because initViews starts this animation on the spinners right
        // away.
        rotatingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);

        // Created before showLoadingAndLoad, which shows it, and before any request callback can
        // dismiss it.
        loadingDialog = new LoadingDialog(getActivity());

        initViews();
        bindClickListeners();

        // Starts the first request. Its result arrives later through the listener in loadHomeData,
        // after this method has returned the view.
        showLoadingAndLoad();

        updateGreeting();

        return rootView;
    }

    private void bindClickListeners() {
        // Only the search text is wired here. The three rows get their listener later, from the
        // Jump flags in each response.
        tvHomeSearch.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        rlSearch = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        llDiandanLoading = (LinearLayout) rootView.findViewById(R.id.ll_diandan_loading);
        ivDiandanLoading = (ImageView) rootView.findViewById(R.id.iv_diandan_loading);

        llJijianLoading = (LinearLayout) rootView.findViewById(R.id.ll_jijian_loading);
        ivJijianLoading = (ImageView) rootView.findViewById(R.id.iv_jijian_loading);
        llYichangLoading = (LinearLayout) rootView.findViewById(R.id.ll_yichang_loading);
        ivYichangLoading = (ImageView) rootView.findViewById(R.id.iv_yichang_loading);

        // The spinners keep rotating until a successful, parsable response sets their containers
        // to GONE.
        ivDiandanLoading.startAnimation(rotatingAnimation);
        ivJijianLoading.startAnimation(rotatingAnimation);
        ivYichangLoading.startAnimation(rotatingAnimation);

        llYichang = (LinearLayout) rootView.findViewById(R.id.ll_yichang);
        llAllPaijian = (LinearLayout) rootView.findViewById(R.id.ll_all_paijian);
        tvHomeSearch = (TextView) rootView.findViewById(R.id.tv_home_search);
        rlHomeBg = (RelativeLayout) rootView.findViewById(R.id.iv_home_bg);
        llNotifyShow = (LinearLayout) rootView.findViewById(R.id.ll_notify_show);
        tvHomeNotifyContent = (TextView) rootView.findViewById(R.id.tv_home_notify_content);

        tvDayDiandan = (TextView) rootView.findViewById(R.id.tv_day_diandan);
        tvDayJijian = (TextView) rootView.findViewById(R.id.tv_day_jijian);
        tvMonthDiandan = (TextView) rootView.findViewById(R.id.tv_month_diandan);
        tvMonthJijian = (TextView) rootView.findViewById(R.id.tv_month_jijian);
        tvDayYichangjian = (TextView) rootView.findViewById(R.id.tv_day_yichangjian);
        tvAllPaijian = (TextView) rootView.findViewById(R.id.tv_all_paijian);
        tvMonthYichangjian = (TextView) rootView.findViewById(R.id.tv_month_yichangjian);

        ivHomeTimeIcon = (ImageView) rootView.findViewById(R.id.iv_home_time_icon);

        ivDiandan = (ImageView) rootView.findViewById(R.id.iv_diandan);
        ivJijian = (ImageView) rootView.findViewById(R.id.iv_jijian);
        ivYichang = (ImageView) rootView.findViewById(R.id.iv_yichang);

        tvWeixinConcernAdd = (TextView) rootView.findViewById(R.id.tv_weixin_concern_add);
        tvWeixinConcernCount = (TextView) rootView.findViewById(R.id.tv_weixin_concern_count);
        tvTitleWeixinConcern = (TextView) rootView.findViewById(R.id.tv_title_weixin_concern);

        tvDiandanInfo = (TextView) rootView.findViewById(R.id.tv_diandan_info);
        tvYichangInfo = (TextView) rootView.findViewById(R.id.tv_yichang_info);
        tvJijianInfo = (TextView) rootView.findViewById(R.id.tv_jijian_info);
        llDiandan = (LinearLayout) rootView.findViewById(R.id.ll_diandan);
        llJijian = (LinearLayout) rootView.findViewById(R.id.ll_jijian);

        // Needs ivHomeTimeIcon and rlHomeBg, so it runs only after both have been found.
        updateGreeting();

        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptrl_list);
        // From here on, pull gestures call onRefresh and onLoadMore on this fragment.
        pullToRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private void loadHomeData() {

        // The stored value defaults to an empty string, which gives an empty openid parameter.
        String openId = SharedPrefsHelper.getString2(getActivity(), "login_userinfo", "");

        String versionName = SharedPrefsHelper.getString2(getActivity(), "version_name", "");
        try {
            // NO_WRAP keeps line breaks out of the Base64 text, and URL-encoding then escapes any
            // '+', '/' or '=' it contains. For example, "1.0" becomes "MS4w", which needs no
            // escaping.
            versionName = URLEncoder.encode(
                    Base64.encodeToString(versionName.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, versionName would keep its raw value.
            e.printStackTrace();
        }
        String url = ApiUrls.mainDataUrl + "?openid=" + openId + "&versionNumber=" + versionName;
        // The callbacks touch loadingDialog and the bound views, so this method must only run
        // after onCreateView has set them.
        VolleyRequestManager.getString(url, String.valueOf(getContext()), new StringRequestListener() {

            @Override
            public void requestError(VolleyError e) {
                // Only a parsed success hides the loading rows, so they keep spinning after an
                // error. Message 3 makes the handler show the network-error toast.
                loadingDialog.dismiss();
                handler.sendEmptyMessageAtTime(3, 500L);
            }

            @Override
            public void requestSuccess(String jsonData) {
                // ParsedResponse separates a status code from the data payload. The payload is
                // treated as data only when the code is "OK".
                ParsedResponse parsedResponse = ResponseParser.parseMessage(jsonData);
                String responseCode = parsedResponse.getCode();
                String content = parsedResponse.getData();
                if ("OK".equals(responseCode)) {
                    try {
                        // The payload is an array of {Key, Value} objects, and the loop folds it
                        // into one object keyed by Key. For example,
                        // [{Key:"WxResult",Value:"{...}"}] becomes {WxResult:"{...}"}. If a Key
                        // repeats, the last Value wins.
                        JSONArray jsonArray = new JSONArray(content);

                        JSONObject map = new JSONObject();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String key = jsonObject.optString("Key");
                            // optString turns a JSON null Value into the string "null", which is
                            // what each update method tests to hide its block. A key missing from
                            // the map yields "" instead, which leaves the block visible and then
                            // fails its JSON parse.
                            String value = jsonObject.optString("Value");
                            map.put(key, value);
                        }

                        String announcement = map.optString("Announcement");
                        String wxResult = map.optString("WxResult");
                        String diandanResult = map.optString("DianDanResult");
                        String jiJianResult = map.optString("JiJianResult");
                        String yiChangResult = map.optString("YiChangResult");
                        String allPaijian = map.optString("AllSendingPiecesQty");

                        // Each update reads only its own part of the response, so the order of
                        // these calls does not change the result.
                        updateNotify(announcement);
                        updateWeixin(wxResult);
                        updateDiandan(diandanResult);
                        updateJijian(jiJianResult);
                        updateYichang(yiChangResult);// 异常
                        updateAllPaijian(allPaijian);// 总派件
                        // These lines run only when the whole array parsed. A JSONException from
                        // the array skips them and leaves the spinners running, while an error
                        // inside an update method is caught there and does not stop them.
                        llDiandanLoading.setVisibility(View.GONE);
                        llJijianLoading.setVisibility(View.GONE);
                        llYichangLoading.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-OK code shows a toast chosen by the code and leaves every block as it
                    // was.
                    ErrorToast.showErrorToast(responseCode, getActivity());
                }
                // Runs on every success path, including the non-OK branch and the parse-failure
                // branch.
                loadingDialog.dismiss();
            }
        }, true);
    }

    /**
     * The total is shown exactly as received. Only the literal "null" hides the row.
     */
    private void updateAllPaijian(String allPaijian) {
        if ("null".equals(allPaijian)) {
            llAllPaijian.setVisibility(View.GONE);
        } else {
            llAllPaijian.setVisibility(View.VISIBLE);
            tvAllPaijian.setText(allPaijian);
        }
    }

    private void updateYichang(String yichangResult) {
        if ("null".equals(yichangResult)) {
            llYichang.setVisibility(View.GONE);
        } else {
            llYichang.setVisibility(View.VISIBLE);
            try {
                JSONObject obj = new JSONObject(yichangResult);
                String zhiliuJian = obj.optString("ZhiLiuJian");
                String wentiJian = obj.optString("WenTiJian");
                // optBoolean returns false when Jump is missing or not a boolean, so in that case
                // the row is not clickable.
                jumpYichang = obj.optBoolean("Jump");
                if (jumpYichang) {
                    llYichang.setOnClickListener(this);
                    tvYichangInfo.setVisibility(View.VISIBLE);
                    ivYichang.setVisibility(View.VISIBLE);
                } else {
                    // Removing the listener matters on refresh: a row made clickable by an earlier
                    // response stops opening its detail screen. INVISIBLE keeps the hint's space,
                    // so the layout does not shift.
                    llYichang.setOnClickListener(null);
                    tvYichangInfo.setVisibility(View.INVISIBLE);
                    ivYichang.setVisibility(View.INVISIBLE);
                }
                // ZhiLiuJian goes to the day text view and WenTiJian to the month text view of
                // this row.
                tvDayYichangjian.setText(zhiliuJian);
                tvMonthYichangjian.setText(wentiJian);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same pattern as updateYichang, reading DayJiJian and MonthJiJian.
     */
    private void updateJijian(String jijianResult) {
        if ("null".equals(jijianResult)) {
            llJijian.setVisibility(View.GONE);
        } else {
            llJijian.setVisibility(View.VISIBLE);
            try {
                JSONObject object = new JSONObject(jijianResult);
                String dayJijian = object.optString("DayJiJian");
                String monthJijian = object.optString("MonthJiJian");
                jumpJijian = object.optBoolean("Jump");
                if (jumpJijian) {
                    llJijian.setOnClickListener(this);
                    tvJijianInfo.setVisibility(View.VISIBLE);
                    ivJijian.setVisibility(View.VISIBLE);
                } else {
                    llJijian.setOnClickListener(null);
                    tvJijianInfo.setVisibility(View.INVISIBLE);
                    ivJijian.setVisibility(View.INVISIBLE);
                }
                tvDayJijian.setText(dayJijian);
                tvMonthJijian.setText(monthJijian);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same pattern as updateYichang, reading DayDianDanJian and MonthDianDanJian.
     */
    private void updateDiandan(String diandanResult) {
        if ("null".equals(diandanResult)) {
            llDiandan.setVisibility(View.GONE);
        } else {
            llDiandan.setVisibility(View.VISIBLE);
            try {
                JSONObject object = new JSONObject(diandanResult);
                String Diandanjian = object.optString("DayDianDanJian");
                String Diandanjian2 = object.optString("MonthDianDanJian");
                jumpDiandan = object.optBoolean("Jump");
                if (jumpDiandan) {
                    llDiandan.setOnClickListener(this);
                    tvDiandanInfo.setVisibility(View.VISIBLE);
                    ivDiandan.setVisibility(View.VISIBLE);
                } else {
                    llDiandan.setOnClickListener(null);
                    tvDiandanInfo.setVisibility(View.INVISIBLE);
                    ivDiandan.setVisibility(View.INVISIBLE);
                }
                tvDayDiandan.setText(Diandanjian);
                tvMonthDiandan.setText(Diandanjian2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateWeixin(String wxResult) {
        if ("null".equals(wxResult)) {
            // Unlike the other blocks, the follower views become INVISIBLE rather than GONE, so
            // their space stays reserved.
            tvTitleWeixinConcern.setVisibility(View.INVISIBLE);
            tvWeixinConcernCount.setVisibility(View.INVISIBLE);
            tvWeixinConcernAdd.setVisibility(View.INVISIBLE);
        } else {
            tvTitleWeixinConcern.setVisibility(View.VISIBLE);
            tvWeixinConcernCount.setVisibility(View.VISIBLE);
            tvWeixinConcernAdd.setVisibility(View.VISIBLE);
            try {
                JSONObject object = new JSONObject(wxResult);
                String total = object.optString("Total");
                String add = object.optString("Add");

                // Total is shown as is, while Add gets a fixed prefix; for example, Add 5 shows as
                // "今日新增：5".
                tvWeixinConcernAdd.setText("今日新增：" + add);
                tvWeixinConcernCount.setText(total);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateNotify(String announcement) {
        // The announcement Value is itself a JSON object string, and only its Content field is
        // shown.
        if ("null".equals(announcement)) {
            llNotifyShow.setVisibility(View.GONE);
        } else {
            llNotifyShow.setVisibility(View.VISIBLE);
            try {
                JSONObject object = new JSONObject(announcement);
                String content = object.optString("Content");
                tvHomeNotifyContent.setText(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按当前时段更新问候图标和背景
     */
    private void updateGreeting() {
        currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        String currentHour = formatHour(date);
        // For example, hour 09 picks morning, 15 afternoon and 21 night. Hours 0 to 6, 12 and 18
        // match no branch, so the icon and background keep whatever they already had.
        int hour = Integer.valueOf(currentHour);
        if (6 < hour && 12 > hour) {
            ivHomeTimeIcon.setImageResource(R.drawable.morning);
            rlHomeBg.setBackgroundResource(R.drawable.home_bg_morning);
        } else if (12 < hour && 18 > hour) {
            ivHomeTimeIcon.setImageResource(R.drawable.afternoon);
            rlHomeBg.setBackgroundResource(R.drawable.home_bg_afternoon);
        } else if (18 < hour) {
            ivHomeTimeIcon.setImageResource(R.drawable.night);
            rlHomeBg.setBackgroundResource(R.drawable.home_bg_night);
        }
    }

    @Override
    public void onClick(View v) {
        // The ll_* ids reach here only while the latest response has Jump true for that row, which
        // attached this listener.
        switch (v.getId()) {
            // Search is clickable in every state; the ll_* cases below open detail screens.
            case R.id.tv_home_search:
                ActivityNavigator.startActivity(getActivity(), SearchActivity.class);
                break;

            case R.id.ll_diandan:
                ActivityNavigator.startActivity(getActivity(), DianDanDetailActivity.class);
                break;

            case R.id.ll_yichang:
                ActivityNavigator.startActivity(getActivity(), WenTiDetailActivity.class);
                break;

            case R.id.ll_jijian:
                ActivityNavigator.startActivity(getActivity(), JiJianDetailActivity.class);
                break;
        }
    }

    private void showLoadingAndLoad() {
        // Avoids calling show on a dialog that is already showing.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadHomeData();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The search bar stays hidden during the refresh, and message 6 brings it back.
        rlSearch.setVisibility(View.INVISIBLE);

        loadHomeData();
        // Ends the refresh after a fixed 2 seconds, whenever the request answers, and shows the
        // search bar again.
        handler.sendEmptyMessageDelayed(6, 2000L);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Ends load-more at once with status 2; nothing more is fetched.
        this.pullToRefreshLayout.loadMoreFinish(2);
    }

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs the
     * fragment. Of the codes below, this class posts only 3 (request error) and 6 (refresh end).
     * Code 7 also redirects to LoginActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Toast.makeText(getActivity(), "解析数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(getActivity(), "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
                    ActivityNavigator.redirect(getActivity(), LoginActivity.class);
                    break;
                case 3:
                    Toast.makeText(getActivity(), "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getActivity(), "网路获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    rlSearch.setVisibility(View.VISIBLE);
                    pullToRefreshLayout.refreshFinish(0);
                    break;
            }
        }
    };
}
