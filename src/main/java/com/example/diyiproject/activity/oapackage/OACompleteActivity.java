/*
 * Shows a text box for completing an OA task and, when the title-bar menu item is tapped, posts
 * the entry to a URL supplied by the launching intent. onCreate reads the task ID, URL and title
 * from that intent, and it must call ButterKnife.bind before it touches the bound views.
 * onViewClicked builds the request and closes the screen once the server reports success.
 */
package com.example.diyiproject.activity.oapackage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.diyiproject.R;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.util.JsonResponseHandler;
import com.example.diyiproject.util.JsonResultCallback;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OACompleteActivity extends Activity {

    @Bind(R.id.btn_back)
    ImageView btnBack;
    @Bind(R.id.tv_title)
    TextView  tvTitle;
    @Bind(R.id.tv_title_menu)
    TextView  tvTitleMenu;
    @Bind(R.id.oa_ly)
    EditText  oaLy;
    private int    taskId;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oacomplete);
        ButterKnife.bind(this);
        // -1 is used when the intent carries no "id" extra, and that -1 is still sent as TaskId.
        taskId = getIntent().getIntExtra("id", -1);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
    }

    @OnClick({R.id.btn_back, R.id.tv_title_menu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.tv_title_menu:
            HashMap<String, String> params2 = new HashMap<>();
            params2.put("OpenId", SharedPrefsHelper.getString2(OACompleteActivity.this, "login_userinfo", ""));
            // TaskId is the decimal text of taskId encoded with Base64, so 42 is sent as the
            // encoding of "42".
            params2.put("TaskId", FormatUtils.encodeBase64("" + taskId));
            String s = oaLy.getText().toString().trim();
            // When the box is empty or holds only whitespace, Content is left out of the request
            // rather than sent as an empty value.
            if (!TextUtils.isEmpty(s)) {
                params2.put("Content", FormatUtils.encodeBase64(s));
            }
            VolleyRequestManager.postString(url, "OAINFOAC", true, params2, new JsonResponseHandler(this, new JsonResultCallback() {
                @Override
                public void onResult(JSONObject json) {
                    try {
                        // Message is read and shown before IsSuccess is read. A response without
                        // Message shows nothing and never closes the screen. A response missing
                        // only IsSuccess shows the toast but stays open.
                        String message = json.getString("Message");
                        Toast.makeText(OACompleteActivity.this, message, Toast.LENGTH_SHORT).show();
                        int isSuccess = json.getInt("IsSuccess");
                        // Only an IsSuccess of 1 finishes the activity; any other value keeps the
                        // typed text on screen.
                        if (isSuccess == 1) {
                            OACompleteActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }));
            break;
        }
    }
}
