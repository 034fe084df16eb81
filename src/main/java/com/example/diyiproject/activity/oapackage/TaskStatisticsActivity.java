/*
 * Shows counts of in-progress, finished and closed tasks for a chosen date range and one of two
 * categories, and opens a detail list for a tapped count. onCreate sets a default range ending now
 * and starting 30 days earlier, then loads the counts at once. The start and end labels serve as
 * the source of truth, because both the request and the list intents read their text.
 * showTimePicker opens a date wheel whose callback edits the shared startMillis/endMillis pair,
 * keeps the range no later than now and no longer than 30 days, and rewrites both labels. Confirm
 * and the two category tabs reload the counts through a Volley POST whose result flows into
 * showTaskCounts.
 */
package com.example.diyiproject.activity.oapackage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.diyiproject.R;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.JsonResponseHandler;
import com.example.diyiproject.util.JsonResultCallback;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskStatisticsActivity extends AppCompatActivity {
    @Bind(R.id.btn_back)
    ImageView btnBack;

    @Bind(R.id.ll_select_time)
    LinearLayout llSelectTime;
    @Bind(R.id.shaixuan_start)
    TextView shaixuanStart;
    @Bind(R.id.shaixuan_end)
    TextView shaixuanEnd;
    @Bind(R.id.ll_time_show)
    LinearLayout llTimeShow;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;
    @Bind(R.id.tv_to_me_list)
    TextView tvToMeList;
    @Bind(R.id.tv_from_me_list)
    TextView tvFromMeList;
    @Bind(R.id.tv_num_progress)
    TextView tvNumProgress;
    @Bind(R.id.rl_progress)
    RelativeLayout rlProgress;
    @Bind(R.id.tv_num_finish)
    TextView tvNumFinish;
    @Bind(R.id.rl_finish)
    RelativeLayout rlFinish;
    @Bind(R.id.tv_num_close)
    TextView tvNumClose;
    @Bind(R.id.rl_close)
    RelativeLayout rlClose;
    @Bind(R.id.tv_time_duan)
    TextView tv_time_duan;
    /**
     * Rebuilt on every showTimePicker call, so it holds only the most recently opened picker and
     * its listener.
     */
    private TimePickerView timePicker; // 时间选择器
    /**
     * Captured once in onCreate and never refreshed. All clamping to "now" therefore uses the
     * moment the screen opened.
     */
    private   long nowMillis;//单位ms
    /**
     * Both start at 0 because onCreate fills only the labels, not these. The first pick therefore
     * sees an empty range; for example, the first end pick always moves startMillis to 30 days
     * before the chosen end.
     */
    long startMillis = 0;//单位ms
    long endMillis = 0;
    /**
     * onCreate sets these to dates from DateFormatter, and the picker callbacks set them to
     * Base64-encoded dates. loadStatistics builds its request from the label text, not from these
     * fields.
     */
    private  String startDate;
    private  String endDate;

    // 任务统计接口请求条件是0，1
    private int category;

    /**
     * Builds a new formatter on each call, using the default time zone. The pattern yyyy-MM-dd
     * gives single-digit months and days a leading zero.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");


        return sd.format(date);
    }

    // 显示任务统计数量
    private void showTaskCounts(String response) {
        // response is the Data text from loadStatistics. optString yields an empty string for a
        // missing key, so an absent count blanks its label instead of throwing. Unparsable text
        // lands in the catch and leaves all three labels unchanged.
        try {
            JSONObject json = new JSONObject(response);
            String FinishTaskAmount = json.optString("FinishTaskAmount");
            String ConductTaskAmount = json.optString("ConductTaskAmount");
            String CloseTaskAmount = json.optString("CloseTaskAmount");

            tvNumClose.setText(CloseTaskAmount);
            tvNumProgress.setText(ConductTaskAmount);
            tvNumFinish.setText(FinishTaskAmount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id 1 edits the start and id 2 edits the end. Any other id builds the picker but never
     * attaches a listener or shows it.
     */
    private void showTimePicker(final int id) {

        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        // The picker always opens on today, not on the date currently shown in the label.
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
        switch (id) {
            case 1:
                //时间选择后回调
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                       // Example in day units, with now at day 100 and end still 0. Picking day 90
                       // makes start greater than end, and day 120 is not before day 100, so end
                       // becomes day 100. Picking day 60 instead gives an end of day 90.
                       startMillis = date.getTime();//记录开始时间值

                        // A future start is pulled back to now, but the labels and encoded fields
                        // keep their old values, so the screen still shows the previous range.
                        if (startMillis > nowMillis) {

                            startMillis = nowMillis;

                            Toast.makeText(TaskStatisticsActivity.this, "请先选择正确的时间", Toast.LENGTH_SHORT).show();
                        } else {

                            if (startMillis > endMillis) {
                                if (startMillis + 2592000000L < nowMillis) {
                                    endMillis = startMillis + 2592000000L;//记录结束时间 自动往后加30天
                                } else {
                                    endMillis = nowMillis;
                                }

                            }
                            // This check covers a start moved earlier while the end stayed put.
                            // For example, with start at day 50 and end at day 100 the gap is 50
                            // days, so end becomes day 80, capped at now.
                            if (2592000000L < endMillis - startMillis) {
                                endMillis = startMillis + 2592000000L;
                                if (endMillis > nowMillis) {
                                    endMillis = nowMillis;
                                }
                            }

                            Date i=new Date(endMillis);
                            endDate = formatDate(i);
                            try {
                                endDate = Base64.encodeToString(endDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            shaixuanEnd.setText(formatDate(i));
                            // The start label shows the picked date unchanged, since this branch
                            // never clamps startMillis.
                            shaixuanStart.setText(formatDate(date));

                            startDate = formatDate(date);
                            try {
                                startDate = Base64.encodeToString(startDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                showStartPicker();
                break;
            case 2:
                //时间选择后回调
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // The end is clamped to now first. The start is then moved so it stays
                        // before the end and within 30 days of it.
                        endMillis = date.getTime();//记录结束时间
                        if (endMillis > nowMillis) {
                            endMillis = nowMillis;
                        }
                        // If the new end falls before the start, the start is set to 72000000 ms
                        // before the end. The 30-day check below then leaves it alone.
                        if (endMillis < startMillis) {
                            startMillis = endMillis - 72000000L;
                        }
                        if (endMillis - startMillis > 2592000000L) {
                            // Example: with start at day 10, picking day 70 as the end gives a
                            // 60-day span, so the start moves to day 40.
                            startMillis = endMillis - 2592000000L;
                        }

                        // Both labels are rebuilt from the adjusted millis, so a clamped end or a
                        // moved start shows at once.
                        shaixuanStart.setText(formatDate(new Date(startMillis)));
                        Date i=new Date(startMillis);

                        startDate = formatDate(i);
                        shaixuanEnd.setText(formatDate(new Date(endMillis)));
                        endDate = formatDate(date);
                        try {
                            startDate = Base64.encodeToString(startDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
                            endDate = Base64.encodeToString(endDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
                showEndPicker();
                break;
        }


    }

    // 加载任务统计数量
    private void loadStatistics() {

        // Start, end and category each pass through FormatUtils.encodeBase64 as label text. OpenId
        // comes from the login_userinfo preference, or an empty string if it is unset.
        HashMap params = new HashMap<>();
        params.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        params.put("StartTime", FormatUtils.encodeBase64(shaixuanStart.getText().toString()));
        params.put("EndTime", FormatUtils.encodeBase64(shaixuanEnd.getText().toString()));
        params.put("Type", FormatUtils.encodeBase64(category + ""));

        // The reply is handled asynchronously by JsonResponseHandler. Only its Data member is
        // read; if Data is missing, getString throws, the exception is caught and the counts stay
        // unchanged.
        VolleyRequestManager.postString(ApiUrls.taskStatisticsUrl,
                "TaskStatistics", true,
                params,
                new JsonResponseHandler(this, new JsonResultCallback() {
                    @Override
                    public void onResult(JSONObject jsonResult) {
                        try {
                            String Data = jsonResult.getString("Data");
                            // 返回的数据
                            showTaskCounts(Data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }));

    }

    /**
     * Both show methods just display the current picker. The difference between start and end lies
     * entirely in the listener that showTimePicker attached.
     */
    private void showEndPicker() {

        timePicker.show();
    }

    private void showStartPicker() {

        timePicker.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_statistics);
        // Must run after setContentView so the ids resolve, and before any bound field is used
        // below.
        ButterKnife.bind(this);
        // 默认是第一个列表
        category=0;
        // The default window is the 30 days up to now, matching the cap the pickers enforce.
        // startMillis and endMillis stay 0.
        nowMillis = System.currentTimeMillis();//单位ms
        // 初始化时间（开始时间）
        startDate = DateFormatter.formatDate(new Date(nowMillis - 2592000000L));
        // 结束时间
        endDate = DateFormatter.formatDate(new Date(nowMillis));
        // Requests read these labels, so they must be set before the first loadStatistics call.
        shaixuanStart.setText(startDate);
        shaixuanEnd.setText(endDate);

        loadStatistics();
    }


    @OnClick({R.id.btn_back, R.id.shaixuan_start, R.id.shaixuan_end,
            R.id.ll_select_time, R.id.btn_confirm,
            R.id.tv_to_me_list, R.id.tv_from_me_list, R.id.rl_progress,
            R.id.rl_finish, R.id.rl_close})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_confirm:
                // Confirm hides the date panel, writes the range into tv_time_duan as start 至 end,
                // and reloads. Picking dates alone never triggers a request.
                llTimeShow.setVisibility(View.GONE);
                tv_time_duan.setText(shaixuanStart.getText().toString() + "至" + shaixuanEnd.getText().toString());
                loadStatistics();
                break;
            case R.id.ll_select_time:

                llTimeShow.setVisibility(View.VISIBLE);

                break;
            case R.id.shaixuan_start:

                showTimePicker(1);

                break;
            case R.id.shaixuan_end:

                showTimePicker(2);

                break;
            case R.id.tv_to_me_list:

                // The two tabs swap colors: the chosen one gets the blue background and white
                // text, the other the reverse. This tab sets category 0 and the other sets 1, each
                // followed by a reload.
                tvToMeList.setTextColor(Color.parseColor("#ffffff"));
                tvToMeList.setBackgroundColor(Color.parseColor("#4E8BED"));

                tvFromMeList.setBackgroundColor(Color.parseColor("#ffffff"));
                tvFromMeList.setTextColor(Color.parseColor("#4E8BED"));

                category=0;
                loadStatistics();
                break;
            case R.id.tv_from_me_list:

                tvFromMeList.setBackgroundColor(Color.parseColor("#4E8BED"));
                tvToMeList.setBackgroundColor(Color.parseColor("#ffffff"));

                tvToMeList.setTextColor(Color.parseColor("#4E8BED"));
                tvFromMeList.setTextColor(Color.parseColor("#ffffff"));

                category=1;
                loadStatistics();
                break;

            // 进行中任务
            case R.id.rl_progress:
                // Each count row opens the same list screen with the current label range and
                // category. Only the type extra differs: 1 for in-progress, 3 for finished and -1
                // for closed.
                intent = new Intent(this, TaskStatisticsListActivity.class);
                intent.putExtra("startTime", shaixuanStart.getText().toString());
                intent.putExtra("endTime", shaixuanEnd.getText().toString());
                intent.putExtra("type", 1);
                intent.putExtra("Category", category);
                startActivity(intent);
                break;
            // 已完成任务
            case R.id.rl_finish:
                intent = new Intent(this, TaskStatisticsListActivity.class);
                intent.putExtra("startTime", shaixuanStart.getText().toString());
                intent.putExtra("endTime", shaixuanEnd.getText().toString());
                intent.putExtra("type", 3);
                intent.putExtra("Category", category);
                startActivity(intent);
                break;

            // 已关闭任务
            case R.id.rl_close:
                intent = new Intent(this, TaskStatisticsListActivity.class);
                intent.putExtra("startTime", shaixuanStart.getText().toString());
                intent.putExtra("endTime", shaixuanEnd.getText().toString());
                intent.putExtra("type", -1);
                intent.putExtra("Category", category);
                startActivity(intent);
                break;
        }
    }
}
