/*
 * Shows one task's detail page and lets the signed-in user act on it or comment on it. Each
 * onResume posts the task id to the detail endpoint, parses the returned Data into oaInfoBean,
 * fills the views and the comment timeline, and rebuilds an action menu from the user's peopleType
 * and the task state. Menu actions either open another screen or ask for confirmation, post to an
 * action URL through submitAction, broadcast and reload. Comments take two paths: text is posted
 * at once, while a photo is shrunk, saved, previewed, uploaded to OSS and then posted with its
 * URL. imageUrl and the submitting flag are the state the two paths share.
 */
package com.example.diyiproject.activity.oapackage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.workorder.MyPictureShowActivity;
import com.example.diyiproject.adapter.MultipleItemQuickAdapter;
import com.example.diyiproject.adapter.OABtnAdapter;
import com.example.diyiproject.adapter.OAProgressAdapter;
import com.example.diyiproject.bean.OABtnBean;
import com.example.diyiproject.bean.OAInfoBean;
import com.example.diyiproject.net.MyOSSClient;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.PermissionUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.JsonResponseHandler;
import com.example.diyiproject.util.JsonResultCallback;
import com.example.diyiproject.util.KeyboardUtils;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.view.dialog.popwindow.PicPopWindow;
import com.example.diyiproject.viewpager.DensityUtils;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OAInfoActivity extends AppCompatActivity {
    @Bind(R.id.btn_back)
    ImageView btnBack;
    @Bind(R.id.tv_status)
    TextView tvStatus;
    @Bind(R.id.tv_title_menu)
    ImageView tvTitleMenu;
    @Bind(R.id.oa_fq_name)
    TextView oaFqName;
    @Bind(R.id.oa_time)
    TextView oaTime;
    @Bind(R.id.oa_title)
    TextView oaTitle;
    @Bind(R.id.oa_info)
    TextView oaInfo;
    @Bind(R.id.oa_zx)
    TextView oaZx;
    @Bind(R.id.oa_last_time)
    TextView oaLastTime;
    @Bind(R.id.oa_cs)
    TextView oaCs;
    @Bind(R.id.oa_img_grid)
    ImageView oaImgGrid;
    @Bind(R.id.oa_progress)
    RecyclerView oaProgress;
    @Bind(R.id.iv_phone_pic)
    ImageView ivPhonePic;
    @Bind(R.id.et_shuru)
    EditText etShuru;
    @Bind(R.id.iv_phone_pic2)
    TextView ivPhonePic2;
    @Bind(R.id.iv_layout)
    LinearLayout ivLayout;

    /**
     * Replaced by every successful load; bindTaskInfo and the menu code read the first entry of
     * its task list, so that list must hold at least one task.
     */
    private OAInfoBean oaInfoBean;
    /**
     * Read from the "id" extra in onCreate and sent, encoded with FormatUtils.encodeBase64, with
     * every request this screen makes.
     */
    private String taskId;
    /**
     * Null whenever the current user's peopleType gets no menu, which is why every use checks it
     * first.
     */
    private PopupWindow menuPopup;
    /**
     * Kept as a field because the menu's item-click listener reads it by the clicked position.
     */
    private ArrayList<OABtnBean> btnList;
    private PicPopWindow picPopWindow;
    private LoadingDialog loadingDialog;
    /**
     * Set by the send button and cleared only by submitComment's request override.
     */
    private boolean submitting;

    private PopupWindow picPopup;
    private LinearLayout popupLayout;
    private RelativeLayout popupParent;
    private Button cameraButton;
    private Button photoButton;
    private Button cancelButton;
    /**
     * Holds the local path of the saved picture after a pick or photo, then the uploaded object's
     * URL once the upload succeeds. submitComment sends it only when it is non-empty.
     */
    private String imageUrl = "";
    private File pictureDir; //图片保存路径
    /**
     * Always the same file name, so each new picture overwrites the previous one.
     */
    private File imageFile;
    /**
     * Set right before each upload and read by the success callback to build the public URL.
     */
    private String ossObjectKey;

    /**
     * Picks one shrink factor from the shorter side. Example: a 4000 wide by 3000 high image with
     * a 600 by 450 target is landscape, so the factor is round(3000 / 450) = 7. An image already
     * within both bounds keeps 1, meaning full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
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
     * Decodes in two passes: the first only reads the dimensions, the second decodes pixels scaled
     * down by the computed factor. Example: a 3000 by 4000 portrait image with reqWidth 600 gets a
     * target height of 4000 * 600 / 3000 = 800 and a factor of round(3000 / 600) = 5.
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The target height keeps the source's aspect ratio at the requested width, so only
        // reqWidth needs to be passed in.
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                options.outHeight * reqWidth / options.outWidth);
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    // 根据Uri和selection来获取真实的图片路径
    private String getDataColumn(Uri uri, String selection) {
        // Stays null when the query returns no cursor or no rows, and callers treat null as a
        // failed pick.
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reads the file path column of the first matching row only.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * The message is both the dialog title and the key for the action to run, so each call's text
     * must match a case label exactly; any other text shows a dialog whose confirm does nothing.
     */
    private void showConfirmDialog(final String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot close it; the user must answer yes or
        // no.
        dialog.setCancelable(false);
        dialog.setTitle(message)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (message) {
                            case "是否确定接受？":
                                acceptTask();
                                break;
                            case "是否确定拒收？":
                                refuseTask();
                                break;
                            case "是否确定撤回？":
                                withdrawTask();
                                break;
                            case "是否确定无法完成？":
                                submitAction(ApiUrls.unableTaskUrl);
                                break;
                            case "是否确定重做？":
                                submitAction(ApiUrls.againTaskUrl);
                                break;
                            case "是否确定关闭？":
                                withdrawTask();
                                loadTaskInfo();
                                break;
                        }
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shared by every action that needs only the user and task id. On a parsed result it shows the
     * server's Message, closes the menu, sends a broadcast and reloads the page so the new state
     * drives the menu.
     */
    private void submitAction(String url) {
        HashMap<String, String> params = new HashMap<>();
        // An empty string is sent when no login info is stored under that key.
        params.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        params.put("TaskId", FormatUtils.encodeBase64(taskId));
        VolleyRequestManager.postString(url,
                "OAINFOAC",
                true, params, new JsonResponseHandler(this, new JsonResultCallback() {
            @Override
            public void onResult(JSONObject response) {
                try {
                    String message = response.getString("Message");
                    Toast.makeText(OAInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Reached only from menu actions, so the menu was built and can be dismissed
                    // here.
                    menuPopup.dismiss();
                    Intent intent = new Intent("com.example.broadcastbestpractice.NOTIFICATION");
                    OAInfoActivity.this.sendBroadcast(intent); // 发送广播
                    // Reloading rebuilds the menu from the new state, for example an accepted task
                    // then offers the finish actions.
                    loadTaskInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Resolves a file path for a gallery result on API 19 and above, where the picker may return a
     * document URI that cannot be queried directly for the path column.
     */
    @TargetApi(19)
    private void handleKitKatImage(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // 判断是否为Document类型的Uri
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:rowId, so the part after the colon is the
                // image row id. Example: an id ending in ":42" gives the selection "_id=42"
                // against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A raw download id carries the file path itself after its four-character prefix.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = getDataColumn(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = getDataColumn(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
        } else {
            // 非Document类型的Uri
            imagePath = getFilePathFromIntent(this, data);
        }
        // A null path from any branch ends in the failure toast inside saveCompressedImage.
        saveCompressedImage(imagePath);
    }

    /**
     * Turns a picked image into a small JPEG, shows it in the confirm preview and writes it to
     * pictureDir. imageUrl is set to the file's path only when the final write succeeds, so on any
     * failure it keeps its previous value. pictureDir must already be set, which onActivityResult
     * does before calling in here.
     */
    private void saveCompressedImage(String imagePath) {
        if (imagePath != null) {
            // Decodes at roughly 600 pixels wide, so the compression loop starts from a small
            // bitmap rather than a full camera image.
            Bitmap bitmap = decodeSampledBitmap(imagePath, 600);
            if (bitmap == null) {
                Toast.makeText(OAInfoActivity.this, "failed to get image", Toast.LENGTH_SHORT).show();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 把位图的无损压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 判断位图占用的空间是否大于指定的KB
            int options = 100;

            // Integer division in kilobytes, so the loop stops once a pass yields 81,919 bytes or
            // fewer. The first pass inside the loop repeats quality 100, then 90, 80 and so on.
            // Example: 150 KB at 100 and 95 KB at 90 run the loop again; 70 KB at 80 ends it.
            while (baos.toByteArray().length / 1024 > 80) {
                baos.reset();
                // 压缩 options%
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            // Decoding the reduced bytes back means the preview and the saved file show the
            // reduced-quality pixels.
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            // 把流转为位图
            Bitmap bitmap2 = BitmapFactory.decodeStream(bais, null, null);
            // The preview's confirm callback, set in onCreate, is what starts the upload.
            picPopWindow.setImage(bitmap2);
            picPopWindow.toggle(getWindow().getDecorView());
            // 保存图片的本地地址
            imageFile = new File(pictureDir, "tijiao.jpg");
            // 准备输出的文件流
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(OAInfoActivity.this, "failed to get image", Toast.LENGTH_SHORT).show();
                return;
            }
            // 调用位图的压缩方法，将当前要输出的位图压缩为JPEG的格式，输出到输出流中
            if (bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                imageUrl = imageFile.getAbsolutePath();
            }
        } else {
            Toast.makeText(OAInfoActivity.this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Below API 19 the picker returns a content URI that is queried for its path directly.
     */
    private void handleOldImage(Intent data) {
        Uri uri = data.getData();
        String imagePath = getDataColumn(uri, null);
        saveCompressedImage(imagePath);
    }

    /**
     * Handles the four views the binder wires to this method, telling them apart by id.
     */
    @OnClick({R.id.btn_back, R.id.tv_title_menu, R.id.iv_phone_pic, R.id.iv_phone_pic2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_title_menu:
                // No menu exists for users whose peopleType gets none, so the tap then does
                // nothing.
                if (menuPopup != null)
                    if (!menuPopup.isShowing()) {
                        // Shown below the tapped icon; a tap while it is already open leaves it
                        // open.
                        menuPopup.showAsDropDown(view);
                    }
                break;
            case R.id.iv_phone_pic:
                requestPermissionsAndPick();
                break;
            case R.id.iv_phone_pic2:
                // Trimmed, so text made only of spaces is refused like empty text.
                if (TextUtils.isEmpty(etShuru.getText().toString().trim())) {
                    Toast.makeText(this, "留言不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // The flag blocks repeat taps while a comment is in flight. It is cleared when
                    // submitComment's request answers, whatever the answer. A text comment carries
                    // no picture left from an earlier upload or preview.
                    if (!submitting) {
                        submitting = true;
                        imageUrl = "";
                        submitComment();
                    }
                }
                break;
        }
    }

    /**
     * Called from onResume, after each menu action and after each comment. A network error is only
     * logged and the page keeps showing what it showed before.
     */
    private void loadTaskInfo() {

        HashMap<String, String> params = new HashMap<>();
        params.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        params.put("TaskId", FormatUtils.encodeBase64(taskId));

        VolleyRequestManager.postString(ApiUrls.taskDetailUrl,
                "OAINFO",
                true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError volleyError) {
                Log.d("debug", " error " + volleyError.getMessage());
            }

            @Override
            public void requestSuccess(String result) {
                if (result != null) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(result);
                        String message = object.optString("Message");
                        Log.d("debug", result);
                        // Anything other than a Message of "OK" leaves oaInfoBean unchanged and
                        // shows the server's message through ErrorToast.
                        if ("OK".equals(message)) {
                            JSONObject resultObj = object.getJSONObject("Result");
                            if (resultObj != null) {
                                JSONObject dataObj = resultObj.getJSONObject("Data");

                                Gson gson = new Gson();
                                // The whole Data object is mapped onto OAInfoBean with Gson, so
                                // field names there must match the response keys.
                                oaInfoBean = gson.fromJson(dataObj.toString(), OAInfoBean.class);
                            }
                            bindTaskInfo();
                        } else {
                            ErrorToast.showErrorToast(message, OAInfoActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills every view from the first task and the comment list, then rebuilds the action menu,
     * because both the status and the buttons depend on this load.
     */
    private void bindTaskInfo() {
        OAInfoBean.TaskBean taskBean = oaInfoBean.getTask().get(0);
        tvStatus.setText(taskBean.getStateView());
        oaFqName.setText(taskBean.getCreatePeopleName());
        String datetime = taskBean.getCreateTime();
        String aa = "";
        // Keeps only the part before the first T, so a date-and-time value shows just its date; a
        // value with no T is shown whole.
        if (datetime.contains("T")) {
            aa = datetime.substring(0, datetime.indexOf("T"));
        } else {
            aa = datetime;
        }

        oaTime.setText(aa);
        oaTitle.setText(taskBean.getTitle());
        oaZx.setText(taskBean.getExecutePeopleName());


        oaCs.setText(taskBean.getCopyPeopleName());
        String datetime1 = taskBean.getEndTime();
        String aa1;
        if (datetime1.contains("T")) {
            aa1 = datetime1.substring(0, datetime1.indexOf("T"));
        } else {
            aa1 = datetime1;
        }
        oaLastTime.setText(aa1);
        oaInfo.setText(taskBean.getContent());
        // The task picture is loaded with Glide only when a URL is present; otherwise its view is
        // removed from the layout.
        if (!TextUtils.isEmpty(oaInfoBean.getImageUrl())) {
            Glide.with(this).load(oaInfoBean.getImageUrl()).into(oaImgGrid);
            oaImgGrid.setVisibility(View.VISIBLE);
        } else {
            oaImgGrid.setVisibility(View.GONE);
        }


        List<OAInfoBean.CommentListBean> commentList = oaInfoBean.getCommentList();
        if (commentList != null && commentList.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            oaProgress.setLayoutManager(linearLayoutManager);

            // Marks each comment for the timeline adapter: 1 starts a new step, 2 is a text entry
            // in the same step as the one before, 3 is a picture entry in that step. Example:
            // steps 1, 1, 2 with the second entry a picture give 1, 3, 1.
            for (int i = 0; i < commentList.size(); i++) {
                OAInfoBean.CommentListBean bean = commentList.get(i);
                if (i == 0) {
                    bean.setHasDate(1);
                } else {
                    if (bean.getStep() == commentList.get(i - 1).getStep()) {
                        if (bean.getIsImage() == 0) {
                            bean.setHasDate(2);
                        } else {
                            bean.setHasDate(3);
                        }
                    } else {
                        bean.setHasDate(1);
                    }
                }
            }

            // A new adapter is built on each load; tapping picture content opens
            // MyPictureShowActivity with the tapped URL.
            OAProgressAdapter oaProgressAdapter = new OAProgressAdapter(commentList, this);
            oaProgress.setAdapter(oaProgressAdapter);
            oaProgressAdapter.setListener(new MultipleItemQuickAdapter.ContentClickListener() {
                @Override
                public void onContentClick(String url) {
                    Intent intent = new Intent(OAInfoActivity.this, MyPictureShowActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                }
            });
            oaProgress.setVisibility(View.VISIBLE);

        } else {
            // With no comments the timeline is hidden and its previous adapter stays attached.
            oaProgress.setVisibility(View.GONE);
        }
        initActionMenu();
    }

    // 根据任务的状态和登录人为当前用户是否为执行人或参与人
    private void initActionMenu() {
        // Rebuilt on every load. Resetting to null first means peopleType values other than 0 and
        // 1 get no menu; the comment bar shows only where a state below shows it.
        menuPopup = null;
        ivLayout.setVisibility(View.GONE);
        // peopleType 0 gets the creator-side actions, any other value that reaches the else branch
        // is 1 and gets the executor-side actions.
        if (oaInfoBean.getPeopleType() == 0 || oaInfoBean.getPeopleType() == 1) {
            menuPopup = new PopupWindow();
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_oa_btn, null, false);
            ListView listView = (ListView) contentView.findViewById(R.id.pop_btn_listview);
            btnList = new ArrayList<>();
            if (oaInfoBean.getPeopleType() == 0) {
                switch (oaInfoBean.getTask().get(0).getState()) {
                    case -3:
                        btnList.add(new OABtnBean("转交", 0, 8));
                        btnList.add(new OABtnBean("关闭", 1, 9));
                        break;
                    case -2:
                        btnList.add(new OABtnBean("转交", 0, 8));
                        break;
                    case 0:
                        btnList.add(new OABtnBean("撤回", 2, 2));
                        break;
                    case 1:
                        // This state adds no menu items, only the comment bar.
                        ivLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:

                        btnList.add(new OABtnBean("确认", 3, 6));
                        btnList.add(new OABtnBean("重做", 4, 7));
                        ivLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                switch (oaInfoBean.getTask().get(0).getState()) {
                    case 0:
                        btnList.add(new OABtnBean("接收", 5, 0));
                        btnList.add(new OABtnBean("拒收", 6, 1));
                        break;
                    case 1:
                        btnList.add(new OABtnBean("完成", 7, 4));
                        btnList.add(new OABtnBean("无法完成", 8, 5));
                        ivLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ivLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // The icon is shown only when the state added at least one item, for example
            // peopleType 0 in state 1 shows the comment bar but no menu icon.
            if (btnList.size() == 0) {
                tvTitleMenu.setVisibility(View.GONE);
            } else {
                tvTitleMenu.setVisibility(View.VISIBLE);
            }


            listView.setAdapter(new OABtnAdapter(btnList, this));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Routes on each item's getBtnId; an item whose id has no case here does
                    // nothing when tapped.
                    switch (btnList.get(i).getBtnId()) {
                        case 0:
                            showConfirmDialog("是否确定接受？");
                            break;
                        case 1:
                            showConfirmDialog("是否确定拒收？");
                            break;
                        case 2:
                            showConfirmDialog("是否确定撤回？");
                            break;
                        case 4:
                            // Finishing goes through OACompleteActivity with the complete URL
                            // rather than through a confirm dialog.
                            Intent intent = new Intent(OAInfoActivity.this, OACompleteActivity.class);
                            intent.putExtra("id", oaInfoBean.getTask().get(0).getId());
                            intent.putExtra("url", ApiUrls.completeTaskUrl);
                            intent.putExtra("title", "任务完成");
                            startActivity(intent);
                            break;
                        case 5:
                            showConfirmDialog("是否确定无法完成？");
                            break;
                        case 6:
                            // Confirming posts straight away with no dialog.
                            submitAction(ApiUrls.confirmTaskUrl);
                            break;
                        case 7:
                            Intent intent1 = new Intent(OAInfoActivity.this, OACompleteActivity.class);
                            intent1.putExtra("id", oaInfoBean.getTask().get(0).getId());
                            intent1.putExtra("url", ApiUrls.againTaskUrl);
                            intent1.putExtra("title", "要求重做");
                            startActivity(intent1);
                            break;
                        case 8:
                            Intent intent2 = new Intent(OAInfoActivity.this, ZhuanJiaoActivity.class);
                            // Cast so the task bean can travel as an extra; this requires TaskBean
                            // to be Serializable.
                            intent2.putExtra("bean", (Serializable) oaInfoBean.getTask().get(0));
                            intent2.putExtra("url", oaInfoBean.getImageUrl());
                            intent2.putExtra("http", ApiUrls.transferTaskUrl);
                            startActivity(intent2);
                            break;
                        case 9:
                            showConfirmDialog("是否确定关闭？");
                            break;
                    }
                }
            });
            menuPopup.setContentView(contentView);
            // One third of the screen width, with the height following the list's content.
            menuPopup.setWidth(DensityUtils.getScreenWidth(this) / 3);
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setBackgroundDrawable(null);
            // With outside touches allowed, tapping elsewhere closes the menu.
            menuPopup.setOutsideTouchable(true);
        }
    }

    // 撤回
    private void withdrawTask() {
        // Withdraw, refuse and accept each post only the user and task id through submitAction.
        submitAction(ApiUrls.withdrawTaskUrl);
    }

    // 拒收
    private void refuseTask() {
        submitAction(ApiUrls.refuseTaskUrl);
    }

    // 接收
    private void acceptTask() {
        submitAction(ApiUrls.acceptTaskUrl);
    }


    @Override
    protected void onDestroy() {
        // Dismissing the menu means no popup stays attached to this activity's window after it is
        // destroyed.
        super.onDestroy();
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    /**
     * Sends ImageUrl and Content each only when non-empty, so a picture comment with an empty text
     * box carries only the image. On a parsed result it hides the keyboard, clears the text and
     * reloads the timeline.
     */
    private void submitComment() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("OpenId", SharedPrefsHelper.getString2(OAInfoActivity.this, "login_userinfo", ""));
        params.put("TaskId", FormatUtils.encodeBase64(taskId));
        if (!TextUtils.isEmpty(imageUrl)) {
            params.put("ImageUrl", FormatUtils.encodeBase64(imageUrl));
        }
        if (!TextUtils.isEmpty(etShuru.getText().toString().trim())) {
            params.put("Content", FormatUtils.encodeBase64(etShuru.getText().toString().trim()));
        }

        // The request tag is this class's simple name.
        VolleyRequestManager.postString(ApiUrls.addTaskCommentUrl, this.getClass().getSimpleName(), true, params, new JsonResponseHandler(this, new JsonResultCallback() {
            @Override
            public void onResult(JSONObject response) {
                try {
                    String message = response.getString("Message");
                    Toast.makeText(OAInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    KeyboardUtils.hideKeyboard(OAInfoActivity.this, etShuru);
                    etShuru.setText("");
                    loadTaskInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            // Any answer, an error code or a network error too, frees the send button.
            @Override
            public void requestSuccess(String response) {
                submitting = false;
                super.requestSuccess(response);
            }

            @Override
            public void requestError(VolleyError error) {
                submitting = false;
                super.requestError(error);
            }
        });
    }

    private void requestPermissionsAndPick() {
        // Asks for camera and storage access with request code 1; only when granted does the
        // picker popup appear.
        PermissionUtils.requestPermissions(this, 1,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // 权限通过后执行弹出照片选择窗口
                        showPopup();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(OAInfoActivity.this,
                                "权限被拒绝，无法选择图片", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the camera, gallery and cancel popup once from onCreate. Each button dismisses the
     * popup before starting its own action.
     */
    private void initPopupWindow() {
        picPopup = new PopupWindow(this);
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);
        picPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 宽度适配全屏
        picPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets outside taps and back close the popup on older
        // platform versions.
        picPopup.setBackgroundDrawable(new BitmapDrawable()); // 背景透明化
        // Focusable so the popup takes the back key and touches while it is open.
        picPopup.setFocusable(true);
        picPopup.setOutsideTouchable(true); // 外部可点击
        picPopup.setContentView(popupView);

        popupParent = (RelativeLayout) popupView.findViewById(R.id.parent);
        cameraButton = (Button) popupView.findViewById(R.id.item_popupwindows_camera);
        photoButton = (Button) popupView.findViewById(R.id.item_popupwindows_Photo);
        cancelButton = (Button) popupView.findViewById(R.id.item_popupwindows_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                pickFromGallery();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                takePhoto();
            }
        });
    }

    // 拍照的方法
    private void takePhoto() {
        // Request code 1 sends the result to onActivityResult's camera branch, which reads the
        // photo back from the same getPhotoPath file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(getPhotoPath()));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    //获取图片储存路径
    private String getPhotoPath() {
        // Returns the same fixed file name every time, so the camera writes and onActivityResult
        // reads the same file. It uses public pictures when storage is mounted and internal files
        // otherwise, creating the folder if needed.
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断存储卡是否可用，存储照片文件
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            file = getFilesDir();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsoluteFile() + File.separator + "wwwwww.jpg");
    }

    // 选择相册的方法
    private void pickFromGallery() {
        // The action is replaced with GET_CONTENT while keeping the image type; request code 2
        // routes the result to the gallery branch.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    private void dismissPopup() {
        picPopup.dismiss();
        // Clearing the animation lets the next showPopup start the slide-in from the beginning.
        popupLayout.clearAnimation(); // 清除动画
    }

    //显示窗口
    private void showPopup() {
        // 添加弹出动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
        // Animates the inner layout, then shows the whole popup at the bottom of the window.
        popupLayout.startAnimation(animation);
        View rootView = getWindow().getDecorView();
        picPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void uploadImageToOss() {
        // The loading dialog is closed in both callbacks, whatever the outcome.
        loadingDialog.show();
        String dateStr = DateFormatter.formatYearMonth(new Date(System.currentTimeMillis()));
        // The object key is the year-month folder, the current milliseconds and five random
        // digits, which makes two uploads in the same millisecond unlikely to collide.
        ossObjectKey = dateStr + "/" + System.currentTimeMillis() + generateRandomDigits() + ".jpg";
        // Uploads the local file whose path is in imageUrl, so this needs a successful save in
        // saveCompressedImage first.
        com.alibaba.sdk.android.oss.model.PutObjectRequest put = new com.alibaba.sdk.android.oss.model.PutObjectRequest("example-bucket", ossObjectKey, imageUrl);
        // The client is initialised before each upload.
        MyOSSClient.init(OAInfoActivity.this);
        // 上传：执行上传操作
        MyOSSClient.oss.asyncPutObject(put, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {

            @Override
            public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult result) {
                // Only when getStatusCode() returns 200 is imageUrl replaced and the comment posted.
                // The dialog closes either way.
                if (result.getStatusCode() == 200) {
                    // The public URL replaces the local path, so submitComment sends the uploaded
                    // address.
                    imageUrl = "http://example-bucket.oss.example/" + ossObjectKey;
                    submitComment();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, com.alibaba.sdk.android.oss.ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                // Service errors are logged field by field; no message is shown to the user.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Draws digits until five distinct ones are collected, so the loop ends after at least five
     * draws. The string follows the set's iteration order, not the draw order.
     */
    private String generateRandomDigits() {
        Random r = new Random();
        Set<Integer> set = new HashSet<>();

        while (set.size() < 5) {
            int x = r.nextInt(10);
            set.add(x);
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int num : set
                ) {
            stringBuffer.append(num + "");
        }
        return stringBuffer.toString();
    }

    /**
     * Returns an empty string for a URI that is neither content nor file, and null when the
     * content query finds no row.
     */
    public String getFilePathFromIntent(Context c, Intent data) {
        String ret = "";
        Uri uri = data.getData();
        data.getType();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            ret = getDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            ret = uri.getPath();
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionUtils with request code 1, the code used in
        // requestPermissionsAndPick.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooses and creates the save folder before any branch, so saveCompressedImage always has
        // pictureDir set.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            pictureDir = getFilesDir();
        }
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the photo back from the file that takePhoto told the camera to write.
                    Bitmap bm = decodeSampledBitmap(getPhotoPath(), 600);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 把位图的无损压缩
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // 判断位图占用的空间是否大于指定的KB
                    int options = 100;
                    // Same shrink loop as saveCompressedImage: stop at 80 KB or less, lowering
                    // quality by 10 each pass.
                    while (baos.toByteArray().length / 1024 > 80) {
                        baos.reset();
                        // 压缩 options%
                        bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        options -= 10;
                    }
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    // 把流转为位图
                    Bitmap bm2 = BitmapFactory.decodeStream(bais, null, null);
                    picPopWindow.setImage(bm);
                    picPopWindow.toggle(getWindow().getDecorView());
                    // 保存图片的本地地址
                    imageFile = new File(pictureDir, "tijiao.jpg");
                    // 准备输出的文件流
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(imageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(OAInfoActivity.this, "failed to get image", Toast.LENGTH_SHORT).show();
                        // Leaves the camera branch without touching imageUrl, so no picture path
                        // is kept.
                        break;
                    }
                    // 调用位图的压缩方法，将当前要输出的位图压缩为JPEG的格式，输出到输出流中
                    if (bm2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                        imageUrl = imageFile.getAbsolutePath();
                    }
                }
                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // API 19 and above may return document URIs, which need the extra resolving
                    // done in handleKitKatImage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleKitKatImage(data);
                    } else {
                        handleOldImage(data);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The layout must be set before binding so the binder finds its views. Data is not loaded
     * here; onResume does it, so returning from the complete or transfer screens refreshes the
     * page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oainfo);
        ButterKnife.bind(this);
        taskId = getIntent().getStringExtra("id");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        initPopupWindow();
        picPopWindow = new PicPopWindow(this);
        // A true confirm from the preview starts the upload; false leaves the saved file and
        // imageUrl as they are.
        picPopWindow.setListener(new PicPopWindow.OnConfirmListener() {
            @Override
            public void onConfirm(boolean action) {
                if (action) {
                    uploadImageToOss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens show up here.
        loadTaskInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the upload dialog and the menu when the screen leaves the foreground, with null
        // checks for a pause before they exist.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }
}
