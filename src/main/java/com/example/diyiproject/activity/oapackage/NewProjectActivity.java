/*
 * Screen for creating a work order or, when started with a task bean, handing an existing task to
 * another executor. In create mode the user enters title, content, deadline, executor and copy
 * recipients, and may attach a camera or gallery picture. That picture is downsampled, compressed
 * to about 80 KB, saved under pictureDir and shown in ivPic. On Send, the picture is first
 * uploaded to OSS when needed, and then the order is posted with the picture's URL. Results from
 * the people picker, the camera and the gallery all return through onActivityResult, keyed by
 * request codes 1000, 2000, 1 and 2; canSubmit blocks a second Send until validation, upload or
 * the request finishes.
 */
package com.example.diyiproject.activity.oapackage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.example.diyiproject.R;
import com.example.diyiproject.bean.LinkmanBean;
import com.example.diyiproject.bean.OAInfoBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.net.MyOSSClient;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.PermissionUtils;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.JsonResponseHandler;
import com.example.diyiproject.util.JsonResultCallback;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建工单、转交任务 activity
 */

public class NewProjectActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * These fields are filled by ButterKnife.bind in onCreate through the generated binder, and
     * are null before that call.
     */
    @Bind(R.id.ll_performance)
    LinearLayout llPerformance;
    @Bind(R.id.tv_execute_people)
    TextView tvExecutePeople;
    @Bind(R.id.ll_select_time)
    LinearLayout llSelectTime;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.id_flowlayout)
    TagFlowLayout idFlowlayout;
    @Bind(R.id.btn_back)
    ImageView btnBack;
    @Bind(R.id.tv_send)
    TextView tvSend;
    @Bind(R.id.ed_title)
    EditText edTitle;
    @Bind(R.id.editText_content)
    EditText editTextContent;
    @Bind(R.id.iv_pic)
    ImageView ivPic;
    @Bind(R.id.ll_caosong)
    LinearLayout ll_caosong;

    /**
     * The inflated content view, kept so it can serve as the anchor when the picture popup is
     * shown at the bottom of the screen.
     */
    private View rootView;
    private LinearLayout popupLayout;
    private RelativeLayout parentLayout;
    private Button cameraButton;
    private Button photoButton;
    private Button cancelButton;

    /**
     * Tag texts for the flow layout. The "sdae" sentinel added in onCreate stays last, because new
     * names are always inserted just before it; it renders as the add button rather than as a
     * name.
     */
    private ArrayList<String> selectedNames=new ArrayList<>();
    private TimePickerView timePicker;
    private PopupWindow popupWindow=null;
    private String openId;
    /**
     * Holds "" while no picture is chosen, the saved local file path after capture or pick, and
     * the bucket URL after a successful upload.
     */
    private String imagePath="";          //图片路径
    private String ossObjectKey="";       //Oss Bucket内存储地址
    /**
     * Compressed copy of the chosen picture, always written to the same name under pictureDir, so
     * each new picture overwrites the previous one.
     */
    File imageFile=null;
    /**
     * Resolved in onActivityResult for every result, before the picture cases write into it.
     */
    File pictureDir=null;
    private LoadingDialog loadingDialog;
    /**
     * False from the moment Send starts an order until validation fails, the upload finishes or
     * the order request returns; it keeps a second tap from starting a parallel submit.
     */
    private boolean canSubmit=true;
    /**
     * Written only by the callbacks passed to PermissionUtils in requestPermissions, and read when
     * a popup button is tapped.
     */
    private boolean hasPermission=false;
    /**
     * Comes from the task in transfer mode or from the picker result 1000; both submit paths send
     * it.
     */
    private String executePeopleId;
    /**
     * Comma-separated ids with no trailing comma, for example "3,7,9". Rebuilt from selectedIds,
     * which holds the id of each name tag in the same order.
     */
    private String copyPeopleIds="";
    private ArrayList<String> selectedIds=new ArrayList<>();
    private TagAdapter tagAdapter;

    /**
     * A non-null task switches the screen to transfer mode, both in onCreate and on Send.
     */
    private OAInfoBean.TaskBean task=null;
    private String imageUrl;
    /**
     * Set only in transfer mode, from the "http" extra; submitTask posts to it.
     */
    private String baseUrl;
    /**
     * Order matters here: fields must be bound before the task branch uses them, and
     * initPopupWindow must create the popup buttons before bindPopupListeners attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_new_project,null);
        setContentView(rootView);
        ButterKnife.bind(this);
        task=(OAInfoBean.TaskBean)getIntent().getSerializableExtra("bean");
        // Transfer mode fills the form from the task and disables title, content, picture and
        // time. It hides the copy row, so only the executor can change and Send calls submitTask.
        if(task!=null){
            imageUrl=getIntent().getStringExtra("url");
            edTitle.setEnabled(false);
            edTitle.setFocusable(false);
            editTextContent.setFocusable(false);
            editTextContent.setEnabled(false);
            ivPic.setEnabled(false);
            llSelectTime.setEnabled(false);
            tv_title.setText("转交任务");
            edTitle.setText(task.getTitle());
            editTextContent.setText(task.getContent());
            Glide.with(this).load(imageUrl).into(ivPic);
            tvExecutePeople.setText(task.getExecutePeopleName());
            baseUrl=getIntent().getStringExtra("http");
            // Every "T" is removed from the task's end time before it is displayed.
            tvTime.setText(task.getEndTime().replace("T",""));
            ll_caosong.setVisibility(View.GONE);
            tvSend.setText("转交");
            executePeopleId=task.getExecutePeopleId();
        }

        // openId is read from shared preferences under "login_userinfo" and is sent without
        // encoding in both requests.
        openId= SharedPrefsHelper.getString2(this, "login_userinfo","");
        loadingDialog=new LoadingDialog(this);

        initPopupWindow();

        // Seeding the sentinel makes the tag list start with only the add tile.
        selectedNames.add("sdae");

        //流式布局
        tagAdapter=new TagAdapter<String>(selectedNames) {
            // Picks the tile layout by element: the sentinel gets the add tile, any other text
            // gets a name tile with a delete icon. position is captured so the delete handler
            // knows which entry to drop.
            @Override
            public View getView(FlowLayout parent, final int position, String o) {
                View flowView = null;
                if("sdae".equals(selectedNames.get(position))){
                    flowView=LayoutInflater.from(NewProjectActivity.this).inflate(R.layout.flow_item_2, idFlowlayout,false);
                    ImageView iv_mic= (ImageView) flowView.findViewById(R.id.iv_mic);
                    iv_mic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the multi-person picker with request code 2000; its list
                            // arrives in onActivityResult when resultCode is 3.
                            ActivityNavigator.startActivityForResultWithCheck(NewProjectActivity.this,SelectPeopleActivity.class,2000,true);
                        }
                    });
                }else {
                    flowView=LayoutInflater.from(NewProjectActivity.this).inflate(R.layout.flow_item_1, idFlowlayout,false);
                    TextView textView= (TextView) flowView.findViewById(R.id.tv_name);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    textView.setText(selectedNames.get(position));
                    //删除选择的人员
                    ImageView iv_deleter= (ImageView) flowView.findViewById(R.id.iv_deleter);
                    iv_deleter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same index is removed from both lists, which works because the
                            // sentinel is last and names line up with ids. Example: names [A, B,
                            // sdae] and ids [3, 7]; deleting B at position 1 leaves [A, sdae] and
                            // [3], so copyPeopleIds becomes "3".
                            selectedNames.remove(position);
                            selectedIds.remove(position);
                            copyPeopleIds=TextUtils.join(",",selectedIds);
                            notifyDataChanged();
                        }
                    });
                }
                return flowView;
            }
        };

        idFlowlayout.setAdapter(tagAdapter);

        // Relies on cameraButton, photoButton and cancelButton already being created by
        // initPopupWindow.
        bindPopupListeners();


        //时间选择器
        timePicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
        // 設置時間
        timePicker.setTime(new Date());
        //是否循環滾動
        timePicker.setCyclic(false);
        //點擊可取消
        timePicker.setCancelable(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A first switch handles the two people pickers. pictureDir is then resolved for any result,
     * and a second switch handles the camera (1) and gallery (2) results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1000:
                // resultCode 2 carries the single chosen executor; any other code, such as a
                // cancel, leaves the executor unchanged.
                if(resultCode==2){
                    LinkmanBean bean= (LinkmanBean) data.getSerializableExtra("data");
                    tvExecutePeople.setText(bean.getName());
                    executePeopleId=bean.getId();
                }
                break;
            case 2000:
                if(resultCode==3){
                    ArrayList<LinkmanBean> list= (ArrayList<LinkmanBean>) data.getSerializableExtra("list");
                    for (int i = 0; i < list.size(); i++) {
                        // Each name is inserted at size-1 so the sentinel stays last. Example: [A,
                        // sdae] plus B gives [A, B, sdae], while the ids are simply appended in
                        // the same order.
                        selectedNames.add(selectedNames.size()-1,list.get(i).getName());
                        selectedIds.add(list.get(i).getId());
                    }
                    // Ids joined with commas, so ids 3 and 7 give "3,7".
                    copyPeopleIds=TextUtils.join(",",selectedIds);
                    tagAdapter.notifyDataChanged();
                }
                break;
            default:
                break;
        }
        // Uses the public Pictures folder when external storage is mounted, otherwise the app's
        // files dir, and creates the folder if it is missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES
            );
        } else if (this != null) {
            pictureDir = getFilesDir();
        }
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        FileOutputStream fos = null;
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String cameraFilePath=getCameraFilePath();

                    // Reads back the file the camera wrote at getCameraFilePath's fixed path,
                    // downsampled for a width of about 600 px.
                    Bitmap bm = decodeSampledBitmap(cameraFilePath,600);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    int quality = 100;
                    // Re-encodes until the JPEG is at most 80 KB. The first pass inside the loop
                    // again uses quality 100, then 90, 80 and so on. Example: 200 KB at the first
                    // attempt leads to passes at 100, then 90, stopping once one gives 80 KB or
                    // less.
                    while (baos.toByteArray().length / 1024 > 80) {
                        baos.reset(); //重置baos即清空baos
                        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                        quality -= 10;
                    }
                    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                    Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
                    // The preview shows the sampled bitmap, while the file receives the bitmap
                    // re-decoded from the compressed bytes.
                    ivPic.setImageBitmap(bm);
                    imageFile=new File(pictureDir, "tijiao.jpg");
                    try {
                        fos = new FileOutputStream(imageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }
                    // imagePath changes only if writing the file succeeds; otherwise it keeps its
                    // previous value.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        imagePath=imageFile.getAbsolutePath();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // From SDK 19 the URI may be a document URI and needs resolving; older
                    // levels take the legacy path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        handleKitKatResult(data);
                    } else {

                        handleLegacyResult(data);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles the three popup buttons, each of which closes the popup. The camera and gallery
     * buttons go ahead only if hasPermission is set.
     */
    @Override
    public void onClick(View v) {
        // A permission request is made on every popup click; the hasPermission value read below is
        // whatever the latest PermissionUtils callback stored.
        requestPermissions();
        switch (v.getId()){
            case R.id.item_popupwindows_camera:
                dismissPopup();
                if(hasPermission){
                    openCamera();
                }else {
                    Toast.makeText(this,"没有权限,请点击允许授权",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_popupwindows_Photo:
                dismissPopup();
                if(hasPermission){
                    pickImageFromGallery();
                }else {
                    Toast.makeText(this,"没有权限,请点击允许授权",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.item_popupwindows_cancel:
                dismissPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches the clicks routed by the binder, telling the views apart by id.
     */
    @OnClick({R.id.btn_back, R.id.tv_send,R.id.iv_pic, R.id.ll_performance, R.id.ll_select_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_pic:
                showPopup();

                break;
            case R.id.tv_send:
                // Transfer mode bypasses the canSubmit guard and the picture upload.
                if(task!=null){
                    submitTask();
                }else {
                    if(canSubmit){
                        canSubmit=false;
                        // Without a picture, or with one already uploaded, the order is sent
                        // directly. Otherwise submitOrder runs from the upload success callback.
                        if("".equals(imagePath) || imagePath.equals("http://example-bucket.oss.example/" + ossObjectKey)){
                            submitOrder();
                        }else {
                            uploadImageToOss();
                        }
                    }
                }

                break;
            case R.id.ll_performance:
                ActivityNavigator.startActivityForResultWithCheck(this,SelectPeopleActivity.class,1000,false);
                break;
            case R.id.ll_select_time:
                // The listener is set again before each show; the picked date is written to tvTime
                // through formatDate.
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {


                    @Override
                    public void onTimeSelect(Date date) {
                        tvTime.setText(formatDate(date));
                    }
                });
                timePicker.show();
                break;
            default:
                break;
        }
    }
    /**
     *转交任务
     */
    private void submitTask() {
        // Every value except OpenId goes through FormatUtils.encodeBase64. The request posts to
        // baseUrl, and the JSON handed back by JsonResponseHandler has its Message toasted before
        // the screen closes. If Message is missing, the exception is printed and the screen stays
        // open.
        Map<String,String> params=new HashMap<>();
        params.put("ExecutePeopleId",FormatUtils.encodeBase64(executePeopleId));
        params.put("ExecutePeopleName",FormatUtils.encodeBase64(tvExecutePeople.getText().toString()));
        params.put("OpenId",openId);
        params.put("TaskId",FormatUtils.encodeBase64(task.getId()+""));
        VolleyRequestManager.postString(baseUrl, "TaskStatistics", true, params, new JsonResponseHandler(this, new JsonResultCallback() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    String message = result.getString("Message");
                    Toast.makeText(NewProjectActivity.this,message, Toast.LENGTH_SHORT).show();
                    NewProjectActivity.this.finish();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }));
    }

    /**
     * 提交工单
     */
    private void submitOrder() {
        // Checks title, content, executor and time in that order. The first empty one shows a
        // toast and re-enables Send; only the exact empty string is rejected.
        if ("".equals(edTitle.getText().toString())) {
            canSubmit=true;
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(editTextContent.getText().toString())) {
            canSubmit=true;
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(tvExecutePeople.getText().toString())) {
            canSubmit=true;
            Toast.makeText(this, "请选择执行人", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(tvTime.getText().toString())) {
            canSubmit=true;
            Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Type is always "1" and CopyType is "people". ImageUrl carries imagePath, which is ""
        // with no picture or the bucket URL after an upload.
        Map<String, String> postParams = new HashMap<>();
        postParams.put("OpenId", openId);
        postParams.put("Type", FormatUtils.encodeBase64("1"));
        postParams.put("Title", FormatUtils.encodeBase64(edTitle.getText().toString()));
        postParams.put("Content", FormatUtils.encodeBase64(editTextContent.getText().toString()));
        postParams.put("ImageUrl", FormatUtils.encodeBase64(imagePath));
        postParams.put("ExecutePeopleId",FormatUtils.encodeBase64(executePeopleId));
        postParams.put("ExecutePeopleName", FormatUtils.encodeBase64(tvExecutePeople.getText().toString()));
        postParams.put("EndTime", FormatUtils.encodeBase64(tvTime.getText().toString()));
        postParams.put("CopyPeopleId",FormatUtils.encodeBase64(copyPeopleIds));
        postParams.put("CopyType",FormatUtils.encodeBase64("people"));

        // On success the response is split by ResponseParser. Only code "OK" with a Message of
        // "成功" closes the screen; other messages are toasted and other codes go to ErrorToast.
        // Every success path reaches the reset of canSubmit, because the JSON exception is caught
        // inside.
        VolleyRequestManager.postString(ApiUrls.addTaskUrl, "CreatOrderActivity", true, postParams, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                loadingDialog.dismiss();
                canSubmit=true;
                Toast.makeText(NewProjectActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String response) {

                ParsedResponse prCodeMessage= ResponseParser.parseMessage(response);
                String code=prCodeMessage.getCode();
                String message=prCodeMessage.getData();
                if ("OK".equals(code)) {
                    try {
                        JSONObject result=new JSONObject(message);
                        String massage= result.optString("Message");
                        if ("成功".equals(massage)) {
                            Toast.makeText(NewProjectActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                            NewProjectActivity.this.finish();
                        }else {
                            Toast.makeText(NewProjectActivity.this, massage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ErrorToast.showErrorToast(code,NewProjectActivity.this);
                }
                canSubmit=true;
            }
        });
    }

    /**
     * 相册
     **/
    private void pickImageFromGallery() {
        // The intent starts as ACTION_PICK with an image type, then its action is replaced by
        // ACTION_GET_CONTENT, keeping that type. The result comes back as request code 2.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }


    /**
     * 显示调用本地控件
     */
    private void showPopup() {
        // The slide-in animation starts on the popup's inner layout, and the window is then shown
        // at the bottom of rootView.
        popupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
    /**
     * 加载多媒体连接
     */
    private void initPopupWindow() {
        // The popup spans the full width and wraps its height. The empty background together with
        // outside touch lets a tap outside dismiss it.
        popupWindow = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
        parentLayout = (RelativeLayout) popupView.findViewById(R.id.parent);
        cameraButton = (Button) popupView.findViewById(R.id.item_popupwindows_camera);
        photoButton = (Button) popupView.findViewById(R.id.item_popupwindows_Photo);
        cancelButton = (Button) popupView.findViewById(R.id.item_popupwindows_cancel);
    }
    /**
     * 鏈接多媒體
     */
    private void bindPopupListeners() {
        // All three popup buttons go to this activity's onClick.
        photoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }
    /**
     * 调用本地摄像为
     */
    public void openCamera(){

        // 调用系统的拍照功能
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraFilePath())));
        // Request code 1; the camera writes to getCameraFilePath, which case 1 reads back from the
        // same path.
        startActivityForResult(intent, 1);
    }
    /**
     * 获取摄像得到的图片路径Path
     * @return
     */
    private String getCameraFilePath() {
        // Uses the same folder choice as onActivityResult with a fixed file name. Every call
        // therefore returns the same path, which lets openCamera and the result handler agree, and
        // each capture overwrites the last.
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else if (this != null) {
            file = getFilesDir();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = "wwwwww";
        file = file.getAbsoluteFile();
        String cameraFile = file + File.separator + fileName + ".jpg";
        return cameraFile;
    }
    /**
     * 关闭多媒体连接
     */
    private void dismissPopup(){
        // Closes the popup and clears the animation started by showPopup.
        popupWindow.dismiss();
        popupLayout.clearAnimation();
    }
    /**
     * 获取相机或相册返回图片路径
     * @param context
     * @param data
     * @return
     */
    public String getPathFromIntent(Context context, Intent data){

        String path = "";

        // A content URI is resolved through queryInSelf and a file URI gives its path directly;
        // any other scheme returns "", which later fails to decode.
        Uri fileUri = data.getData();
        String scheme = fileUri.getScheme();
        String mime = data.getType();

        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme))
            path = queryInSelf(fileUri,null);
        else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme))
            path = fileUri.getPath();

        return path;
    }

    /**
     * 本地查询
     * @param uri
     * @param selection
     * @return
     */
    private String queryInSelf(Uri uri,String selection) {
        // Returns the DATA column of the first row, or null when the query yields no cursor or no
        // rows.
        String imagePath = null;

        Cursor cursor = getContentResolver().query(
                uri,null, selection, null,null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                @SuppressWarnings("deprecation")
                String uriAlbum = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                imagePath = uriAlbum;

            }
            cursor.close();
        }
        return imagePath;
    }
    /**
     * Resolves a picked URI to a file path for SDK 19 and later, then passes it to
     * showCompressedImage, which toasts when the path is null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleKitKatResult(Intent data){


        String imagePath = null;

        Uri uri = data.getData();

        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);

            if ("com.android.providers.media.documents".equals(uri
                    .getAuthority())) {

                // A media document id such as "image:42" gives id "42" and selection "_id=42",
                // which is queried against external images.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;

                imagePath = queryInSelf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection);
            } else if ("com.android.providers.downloads.documents".equals(uri
                    .getAuthority())) {
                // The document id is parsed as a long and appended to the public downloads URI. A
                // non-numeric id leaves imagePath null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri
                            .parse("content://downloads/public_downloads"), Long
                            .valueOf(docId));
                    imagePath = queryInSelf(contentUri,null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = queryInSelf(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
        } else {
            // URIs that are not document URIs fall back to getPathFromIntent.
            imagePath = getPathFromIntent(this,data);
        }
        showCompressedImage(imagePath);

    }

    /**
     * Before SDK 19 the returned URI is queried directly for its DATA column.
     */
    private void handleLegacyResult(Intent data){
        Uri uri = data.getData();

        String imagePath = queryInSelf(uri, null);
        showCompressedImage(imagePath);
    }

    /**
     * Shows a toast when the path is null or cannot be decoded. Otherwise it compresses the image
     * to at most 80 KB as case 1 does, shows it, writes it to imageFile and records the file path
     * in the imagePath field.
     */
    private void showCompressedImage(String imagePath){
        FileOutputStream fos = null;
        if (imagePath != null) {
            Bitmap bm = decodeSampledBitmap(imagePath,600);
            if (bm == null) {
                Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);


            int quality = 100;
            while (baos.toByteArray().length / 1024 > 80) {  //判断如果图片大于80k,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出



                baos.reset(); //重置baos即清空baos
                bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            // The bitmap re-decoded from the compressed bytes is used for both the preview and the
            // saved file.
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);

            ivPic.setImageBitmap(bitmap);
            imageFile=new File(pictureDir, "tijiao.jpg");
            try {
                fos = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }


            // this.imagePath is needed because the parameter shadows the field.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                this.imagePath=imageFile.getAbsolutePath();
            }

        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The divisor is taken from the shorter side. Example: for 3000 x 4000 with reqWidth 600 and
     * reqHeight 800, width is not greater than height, so the result is round(3000 / 600) = 5. An
     * image already within both limits keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * The first decode reads only the bounds. The required height keeps the aspect ratio: 3000 x
     * 4000 with width 600 gives 4000 * 600 / 3000 = 800, and therefore inSampleSize 5. The second
     * decode returns the bitmap, or null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String pathName,
                                             int reqWidth) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, options.outHeight * reqWidth / options.outWidth);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }

    /**
     * 格式化截止时间
     */
    public static String formatDate(Date date) {
        // The pattern ends in a space, so the result does too, and that is the text sent as
        // EndTime.
        return new SimpleDateFormat("yyyy-MM-dd ").format(date);
    }

    //请求权限
    public void requestPermissions(){
        // Asks for camera and storage permissions with request code 1; the callbacks only store
        // the outcome in hasPermission.
        PermissionUtils.requestPermissions(this, 1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                hasPermission=true;
            }

            @Override
            public void onDenied() {
                hasPermission=false;
            }
        });
    }

    /**上传图片到OSS**/
    private void uploadImageToOss() {
        // The object key is a year-month prefix, a slash, the current millis, five random digits
        // and ".jpg". The key is kept in ossObjectKey so that a later Send can recognize an
        // already uploaded URL.
        String str=DateFormatter.formatYearMonth(new Date(System.currentTimeMillis()));
        ossObjectKey=str+"/"+System.currentTimeMillis()+generateRandomCode()+".jpg";
        PutObjectRequest request = new PutObjectRequest("example-bucket",ossObjectKey,imagePath);
        // MyOSSClient.init runs before its static oss client is used.
        MyOSSClient.init(this);
        MyOSSClient.oss.asyncPutObject(request,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only status 200 swaps imagePath to the bucket URL. Either way Send is
                // re-enabled, and submitOrder then runs.
                if(result.getStatusCode()==200){
                    imagePath="http://example-bucket.oss.example/"+ossObjectKey;
                }
                canSubmit=true;
                // The SDK calls back on its own thread; submitOrder may toast, so it runs on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitOrder();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A failure re-enables Send without posting the order; the error details are only
                // logged.
                canSubmit=true;
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * 随机生成5位数
     * @return
     */
    private String generateRandomCode() {
        // Draws digits 0 to 9 into a set until it holds five, so the result always has five
        // distinct digits, in the set's iteration order.
        Random random=new Random();
        Set<Integer> iSet = new HashSet<Integer>();
        //去重
        while(iSet.size()<5){
            iSet.add(random.nextInt(10));
        }
        StringBuffer sb=new StringBuffer();
        for(Integer i:iSet){
            sb.append(""+i);
        }
        return sb.toString();
    }
}
