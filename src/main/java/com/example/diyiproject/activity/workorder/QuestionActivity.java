/*
 * Shows one question's detail and lets the user start an order from it. onCreate reads the
 * question id from the "key" extra (0 if absent) and the value stored under "login_userinfo", then
 * requestDetail posts both under a loading dialog. parseDetail reads the outer JSON object, whose
 * QuestionsDetail field is itself JSON text that is parsed a second time. It fills the text views,
 * loads the image with Glide when a path is given, and stores TypeId. The commit button passes the
 * type name shown in tipView, typeId and questionId to CreatOrderActivity, so those values come
 * from the last parsed reply.
 */
package com.example.diyiproject.activity.workorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.example.diyiproject.R;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.util.ActivityLifecycleUtil;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends AppCompatActivity {
    private TextView contentView,titleView;
    private ImageView imageView;
    private TextView tipView,content2View;
    private Button commitButton;
    /**
     * Id from the "key" extra; it is both sent to the server and passed on by the commit button.
     */
    private int questionId;
    /**
     * Set only by parseDetail, so it stays 0 if commit is tapped before a reply is parsed.
     */
    private int typeId;
    private LoadingDialog loadingDialog;
    private String openId;

    //解析结果
    private void parseDetail(String msg) {
        try {
            //创建json对象
            JSONObject jsonObject = new JSONObject(msg);
            String questionsDetail = jsonObject.optString("QuestionsDetail") == null ?
                    "" : jsonObject.optString("QuestionsDetail");
            String image = jsonObject.optString("Image") == null ?
                    "" : jsonObject.optString("Image");
            String typeName = jsonObject.optString("TypeName") == null ?
                     "" : jsonObject.optString("TypeName");
            // If QuestionsDetail is not valid JSON, the exception skips every setText below, so
            // all views keep their layout text.
            JSONObject object = new JSONObject(questionsDetail);
             String name = object.optString("Name") == null ?
                    "" : object.optString("Name");
            String description = object.optString("Description") == null ?
                    "" : object.optString("Description");
            String solution = object.optString("Solution") == null ?
                    "" : object.optString("Solution");
            // Kept for the commit button; a missing TypeId gives 0.
            typeId = object.optInt("TypeId");
            tipView.setText(typeName);
            titleView.setText(name);
            contentView.setText(description);
            content2View.setText(solution);
            // An empty path skips Glide, and the image view keeps whatever the layout set.
            if (!image.equals("")) {
                //如果路径不为空，就显示图片
                Glide.with(this).load(image).into(imageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求查询Detail数据
     */
    private void requestDetail() {
        loadingDialog.show();//网络请求前显示链接进度条对话框
        Map<String, String> params = new HashMap<>();
        try {
            params.put("OpenId", openId);
            // QuestionId is sent as Base64 of the id's decimal text, encoded as UTF-8.
            String encodeQuestionId = Base64.encodeToString(("" + questionId).getBytes("UTF-8"), Base64.DEFAULT);
            params.put("QuestionId", encodeQuestionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleyRequestManager.postString(ApiUrls.questionDetailUrl, "QuestionActivity", true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                if (loadingDialog.isShowing()) {//如果显示就关闭
                    loadingDialog.dismiss();
                }
                Toast.makeText(QuestionActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse of = ResponseParser.parseMessage(response);
                String result = of.getCode();
                String message = of.getData();
                if ("OK".equals(result)) {
                    if (!message.equals("") &&
                            message.length() > 2) {
                        parseDetail(message);
                    } else {
                        Toast.makeText(QuestionActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ErrorToast.showErrorToast(result, QuestionActivity.this);
                }
                // The dialog closes after every success outcome, including an empty reply or an
                // error code.
                if (loadingDialog.isShowing()) {//如果显示就关闭
                    loadingDialog.dismiss();
                }
            }
        });
    }

    //初始化布局,参数
    private void initViews() {
        //设置对话框不可撤销
        loadingDialog = new LoadingDialog(QuestionActivity.this);
        // The user cannot dismiss the dialog, so it closes only through the callbacks or
        // onDestroy.
        loadingDialog.setCancelable(false);//设置点击任何地方是否可以撤销对话框
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        imageView = (ImageView) findViewById(R.id.iv_question_image);
        tipView = (TextView) findViewById(R.id.tv_tip);
        content2View = (TextView) findViewById(R.id.tv_content2);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type name is read back from tipView, so it is whatever parseDetail last
                // displayed, or the layout text if nothing was parsed.
                ActivityNavigator.startActivityWithAccountAndId(QuestionActivity.this, CreatOrderActivity.class, tipView.getText().toString(),typeId,questionId);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        questionId = getIntent().getIntExtra("key",0);
        openId = SharedPrefsHelper.getString2(QuestionActivity.this, "login_userinfo", "");
        initViews();
        requestDetail();
        ActivityLifecycleUtil.addActivity(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the activity goes away keeps the dialog from outliving its window.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        ActivityLifecycleUtil.removeActivity(this);
    }

}
