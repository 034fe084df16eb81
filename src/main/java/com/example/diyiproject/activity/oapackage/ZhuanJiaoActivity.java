/*
 * Shows one task received as a serializable extra and lets the user hand it to another performer
 * with a new end date. onCreate fills the header texts and builds a day-level date picker.
 * onViewClicked opens that picker, starts the people picker for request 1000, or calls submitTask.
 * onActivityResult stores the chosen person's name in tvExecutePeople and their id in
 * executePeopleId. submitTask then posts both, with the date, to the URL from the "http" extra and
 * closes the screen on reply.
 */
package com.example.diyiproject.activity.oapackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.diyiproject.R;
import com.example.diyiproject.bean.LinkmanBean;
import com.example.diyiproject.bean.OAInfoBean;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.JsonResponseHandler;
import com.example.diyiproject.util.JsonResultCallback;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanJiaoActivity extends AppCompatActivity {

    @Bind(R.id.oa_fq_name)
    TextView oaFqName;
    @Bind(R.id.oa_time)
    TextView oaTime;
    @Bind(R.id.oa_title)
    TextView oaTitle;
    @Bind(R.id.oa_info)
    TextView oaInfo;
    @Bind(R.id.btn_back)
    ImageView btnBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_send)
    TextView tvSend;
    @Bind(R.id.re_title)
    RelativeLayout reTitle;
    @Bind(R.id.tv_execute_people)
    TextView tvExecutePeople;
    @Bind(R.id.ll_performance)
    LinearLayout llPerformance;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.ll_select_time)
    LinearLayout llSelectTime;
    /**
     * Stays null when onCreate returns early for a missing task, which is why the time row checks
     * it before use.
     */
    private TimePickerView timePicker;
    private OAInfoBean.TaskBean task;
    /**
     * Starts as the task's current performer id and is overwritten by the people picker. It is
     * sent together with the name shown in tvExecutePeople.
     */
    private String executePeopleId;
    /**
     * Target address for the submit request, taken from the launching Intent rather than a
     * constant.
     */
    private String baseUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuan_jiao);
        ButterKnife.bind(this);
        task = (OAInfoBean.TaskBean)getIntent().getSerializableExtra("bean");
        // Without the task nothing else is set up; the screen stays open with the layout's default
        // texts.
        if(task == null){
            Toast.makeText(this,"数据丢失",Toast.LENGTH_SHORT).show();
            return;
        }
        baseUrl = getIntent().getStringExtra("http");
        executePeopleId = task.getExecutePeopleId();
        oaFqName.setText(task.getCreatePeopleName()+"   发起了一个任务");
        // Every "T" is removed, not replaced by a space, so a date and a time joined by T print
        // directly next to each other.
        oaTime.setText(task.getCreateTime().replace("T",""));
        oaTitle.setText(task.getTitle());
        oaInfo.setText(task.getContent());
        // The picker offers year, month and day only and starts at the current date.
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        timePicker.setTime(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);
    }

    @OnClick({R.id.tv_send, R.id.ll_performance, R.id.ll_select_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                submitTask();
                break;
            case R.id.ll_performance:
                ActivityNavigator.startActivityForResultWithCheck(this, SelectPeopleActivity.class, 1000, false);
                break;
            case R.id.ll_select_time:
                if (timePicker == null) {
                    break;
                }
                // The listener is set before each show so the chosen date lands in tvTime, which
                // submitTask later requires.
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        tvTime.setText(formatDate(date));
                    }
                });
                timePicker.show();
                break;
        }
    }

    /**
     * The output ends with a space after yyyy-MM-dd, and that text is what submitTask encodes as
     * EndTime.
     */
    public static String formatDate(Date dateTime) {
        String str = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
        str = format.format(dateTime);
        return str;
    }

    private void submitTask() {

        // Both checks look only at the visible texts, so the request goes out only once a date and
        // a performer are shown.
        if ("".equals(tvTime.getText().toString())) {
            Toast.makeText(this, "请选择时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(tvExecutePeople.getText().toString())) {
            Toast.makeText(this, "请选择执行人", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Every value except OpenId is Base64-encoded; the numeric task id is turned into text
        // first.
        map.put("ExecutePeopleId", FormatUtils.encodeBase64(executePeopleId));
        map.put("ExecutePeopleName", FormatUtils.encodeBase64(tvExecutePeople.getText().toString()));
        map.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        map.put("TaskId", FormatUtils.encodeBase64(task.getId() + ""));
        map.put("EndTime", FormatUtils.encodeBase64(tvTime.getText().toString()));
        // The reply's Message is shown and the screen closes. If the reply has no Message,
        // getString throws, the error is only logged, and the screen stays open.
        VolleyRequestManager.postString(baseUrl, "TaskStatistics", true, map, new JsonResponseHandler(ZhuanJiaoActivity.this, new JsonResultCallback() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    String jsonString = result.getString("Message");
                    Toast.makeText(ZhuanJiaoActivity.this, jsonString, Toast.LENGTH_SHORT).show();
                    ZhuanJiaoActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for request 1000 is handled. The picker returns a LinkmanBean under
        // "data", whose name fills the text and whose id replaces executePeopleId.
        if (requestCode == 1000 && resultCode == 2) {
            LinkmanBean bean = (LinkmanBean) data.getSerializableExtra("data");
            tvExecutePeople.setText(bean.getName());
            executePeopleId = bean.getId();
        }
    }
}
