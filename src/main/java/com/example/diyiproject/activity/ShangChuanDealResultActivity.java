/*
 * Records how a work order was handled: a cause, a solution, an optional spare part with a
 * quantity, and an optional photo. initData seeds a "无" entry and loads the parts list; the picker
 * then sets Id and ResidueNo from the chosen entry. A photo comes from the camera or gallery after
 * a permission check and a bottom popup. onActivityResult resolves it to a file path, and a
 * background thread compresses it into imagePath. On commit the form is validated and the stock is
 * checked. A ready photo is uploaded to OSS first, then submitWorkOrder posts every field, all but
 * OpenId Base64-encoded.
 */
package com.example.diyiproject.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import com.example.diyiproject.R;
import com.example.diyiproject.bean.Parts;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.net.MyOSSClient;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.ui.BitmapUtils;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.JsonUtils;
import com.example.diyiproject.ui.PermissionUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 上传处里结果
 * ============================================
 */
public class ShangChuanDealResultActivity extends BaseActivity implements View.OnClickListener {



    /** 图片路径 */
    private String imagePath = "";
    /** 零件信息列表 */
    private List<Parts> partsSList = new ArrayList<>();
    /** 零件值列表名字 */
    private ArrayList<String> partsNames = new ArrayList<>();
    /** 被选中的零件id */
    private String Id = "";
    /** 被选中零件的剩余数量 */
    private String  ResidueNo="0";
    /** 加载框 */
    private LoadingDialog mLoadingDialog;
    /**
     * Created once on first use and reused; each show gives it the current list and a new select
     * listener.
     */
    private OptionsPickerView<String> mOptionsPickerView;
    /**
     * Read from the launching intent in initData, defaulting to 1, and sent Base64-encoded with
     * the result.
     */
    private int workOrderId;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_title_add)
    TextView tvTitleAdd;
    @Bind(R.id.re_title)
    RelativeLayout reTitle;
    @Bind(R.id.et_because)
    EditText etBecause;
    @Bind(R.id.deal_way)
    EditText dealWay;
    @Bind(R.id.textView4)
    TextView textView4;
    @Bind(R.id.tv_exchange_parts)
    TextView tvExchangeParts;
    @Bind(R.id.et_change_no)
    EditText etChangeNo;
    @Bind(R.id.iv_pic)
    ImageView ivPic;
    @Bind(R.id.tv_commit)
    TextView tvCommit;
    /** 自定义popupwindow */
    private PopupWindow mPopupWindow;
    /**
     * Inner layout of the popup; it carries the slide-in animation while the popup itself stays
     * still.
     */
    private LinearLayout mLayout;

    /**
     * 通过uri和selection来获取真实的图片路径
     */
    private String queryDataColumn(Uri uri, String selection) {
        Cursor cursor = null;
        String path = null;
        // Returns null when the cursor is null or has no rows. Only the DATA column of the first
        // row is read, and the cursor is closed whenever one was returned.
        cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 影藏键盘
     *
     * @param leixing 类型
     */
    private void hideSoftInput(View leixing) {
        // Uses the window token of the given view, so any view attached to this window will do.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(leixing.getWindowToken(), 0);
    }

    /**
     * 选择零件
     *
     * @param tvPartSort 零件类型
     * @param NoList     零件值列表
     */
    private void showPartsPicker(final TextView tvPartSort, final ArrayList<String> NoList) {
        // The keyboard is hidden first so it does not cover the picker wheel.
        hideSoftInput(tvPartSort);
        if (mOptionsPickerView == null) {
            mOptionsPickerView = new OptionsPickerView<>(this);
            mOptionsPickerView.setCancelable(true);
        }
        // The list is set again on every show, so names loaded after the first open still appear.
        mOptionsPickerView.setPicker(NoList);
        mOptionsPickerView.setCyclic(false);
        mOptionsPickerView.show();
        // A new listener is set on every show, so the selection always writes to the TextView
        // passed in this time.
        mOptionsPickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                tvPartSort.setText(NoList.get(options));
                // The picked index into NoList is used on partsSList as well; this works because
                // partsNames is built from partsSList in the same order. For example, index 0 is
                // the "无" placeholder: it clears Id and empties and disables the quantity field.
                // Index 2 takes the id and stock of partsSList[2] and shows that stock as the
                // hint.
                ResidueNo = partsSList.get(options).getSurplusAmount();
                if ("无".equals(NoList.get(options))){
                    Id = "";
                    etChangeNo.setText("");
                    etChangeNo.setHint("");
                    etChangeNo.setEnabled(false);
                }else {
                    Id = partsSList.get(options).getId();
                    etChangeNo.setEnabled(true);
                    etChangeNo.setHint("库存" +ResidueNo+"个");

                }
            }
        });
    }

    private void uploadImageToOss(String imagePath) {
        mLoadingDialog.show();
        //文件夹名/文件名
        final String path = DateFormatter.formatYearMonth(new Date(System.currentTimeMillis())) + "/server/" + System.currentTimeMillis() + ".jpg";
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest("diyi-workorder", path, imagePath);
        // Prepares the client before its static oss field is used below.
        MyOSSClient.init(this);
        MyOSSClient.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 图片地址
                if (result.getStatusCode() == 200) {
                    String imageUrl = "http://images.example/" + path;
                    submitWorkOrder(imageUrl);
                } else {
                    showToast("图片上传失败,将尝试无图片提交");
                    submitWorkOrder("");
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    showToast("图片上传失败");
                }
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
     * 4.4以上返回图片的处理
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleKitKatResult(Intent data2) {
        String imagePath1 = null;
        Uri uri = data2.getData();
        //如果是document类型的uri，则通过document id处理
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "type:number"; for example "image:42" gives
                // "42", and the query then selects "_id=42" from external images.
                String id = docId.split(":")[1];  //解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath1 = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" downloads id already holds the file path after its four-character
                // prefix. A digits-only id is appended to the public downloads content URI and
                // then queried.
                if (docId.startsWith("raw:")) {
                    imagePath1 = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath1 = queryDataColumn(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath1 = queryDataColumn(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath1 = uri.getPath();
            }

            // imagePath is first set to the resolved original path. The compression thread later
            // replaces it with the compressed copy on the UI thread, because that update is posted
            // after this assignment runs.
            showCompressedImage(imagePath1);
            imagePath = imagePath1;
        } else {
            // A non-document URI is resolved by scheme: content URIs are queried, file URIs give
            // their path, and any other scheme gives "".
            String imagePath2 = getImagePathFromIntent(this, data2);
            showCompressedImage(imagePath2);
            imagePath = imagePath2;
        }

    }

    /**
     * 提交工单信息
     */
    private void submitWorkOrder(String imageUrl) {
        // The dialog may already be showing from the image upload, so it is only shown when it is
        // not.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        Map<String, String> m = new HashMap<>();
        // OpenId is sent exactly as stored; every other value is Base64-encoded. partsId is ""
        // when "无" or nothing was chosen.
        m.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        m.put("WorkOrderId", FormatUtils.encodeBase64(workOrderId+""));
        m.put("UserName", FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this, "login_name", "")));
        m.put("PartsAmount", FormatUtils.encodeBase64(etChangeNo.getText().toString().trim()));
        m.put("partsId", FormatUtils.encodeBase64(Id));
        m.put("Reason", FormatUtils.encodeBase64(etBecause.getText().toString().trim()));
        m.put("Solution", FormatUtils.encodeBase64(dealWay.getText().toString().trim()));
        m.put("Time", FormatUtils.encodeBase64(DateFormatter.formatDate(new Date())));
        m.put("ImageUrl", FormatUtils.encodeBase64(imageUrl));
        VolleyRequestManager.postString(ApiUrls.resultWorkOrderUrl, activityTag, true, m, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(context, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String state = parsedResponse.getCode();
                // An empty data field counts as a server failure and is checked before the code.
                if ("".equals(parsedResponse.getData())) {
                    showToast("服务器异常");
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                } else if ("OK".equals(state)) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // Only the exact success text closes the activity. Any other data returned
                    // with an OK code is shown as a toast and leaves the form open.
                    if ("操作成功".equals(parsedResponse.getData())) {
                        Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(context, parsedResponse.getData(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //错误
                    ErrorToast.showErrorToast(parsedResponse.getData(), context);
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * KitKat以下返回图片的处理
     */
    private void handleLegacyResult(Intent data1) {
        // Before KitKat the returned URI is queried directly for its file path.
        String imagePath1 = queryDataColumn(data1.getData(), null);
        showCompressedImage(imagePath1);
        imagePath = imagePath1;
    }

    /**
     * 压缩图片显示
     */
    private void showCompressedImage(final String path) {
        // A null path does nothing and leaves loaded and onceFinishFlag as they are; commit then
        // submits without an image.
        if (path != null) {
            // Commit stays disabled while compressing, so a submit cannot pick up a half-ready
            // image.
            tvCommit.setEnabled(false);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    final Bitmap compressedBm = BitmapUtils.decodeSampledBitmap(path, 700, 500);
                    // If decoding fails, commit is enabled again without setting the flags, so the
                    // photo is not uploaded.
                    if (compressedBm == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvCommit.setEnabled(true);
                            }
                        });
                        return;
                    }
                    final Bitmap compressedBm2 = BitmapUtils.compressBitmap(compressedBm);
                    // Saved apart, so the picked picture itself is not overwritten.
                    final String compressedPath = new File(getCacheDir(), "result.png").getAbsolutePath();
                    // The file name is fixed, so each new pick overwrites the previous compressed
                    // copy.
                    BitmapUtils.saveBitmap(compressedPath, compressedBm2);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread, where onClick reads these fields. Setting
                            // both flags marks the latest pick as ready for upload.
                            imagePath = compressedPath;
                            Bitmap roundBitmap = compressedBm2;
                            ivPic.setImageBitmap(roundBitmap);
                            loaded = true;
                            onceFinishFlag = true;
                            tvCommit.setEnabled(true);
                        }
                    });
                }

            }.start();
        }
    }

    /**
     * True once any picked image has been compressed and shown.
     */
    private boolean loaded;
    /**
     * Cleared by every successful camera or gallery result and set again only when that image's
     * compression finishes. Commit uploads only while both flags are true, so a pick whose
     * decoding fails is submitted without an image.
     */
    private boolean onceFinishFlag;
    /** 拍照原图路径 */
    private String cameraPath;

    /**
     * 隐藏popup
     */
    private void dismissPopup() {
        // Clears the slide-in animation so it can start fresh on the next show.
        mPopupWindow.dismiss();
        mLayout.clearAnimation();
    }

    /**
     * 显示popup
     */
    private void showPopup() {
        // The slide-in animation plays on the inner layout. tvCommit is only the anchor that gives
        // the window token for the bottom placement.
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
        mLayout.startAnimation(mAnimation);
        mPopupWindow.showAtLocation(tvCommit, Gravity.BOTTOM, 0, 0);
    }

    /**
     * New parts are appended after the placeholder, then names are taken from the whole list. For
     * example, parts A and B from the server give partsNames [无, A, B], each index matching
     * partsSList.
     */
    private void loadPartsList() {
        mLoadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        VolleyRequestManager.postString(ApiUrls.partsListUrl, activityTag, true, map, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                Toast.makeText(context, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                mLoadingDialog.dismiss();
            }

            @Override
            public void requestSuccess(String response) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
                String state = parsedResponse.getCode();
                if ("OK".equals(state)) {
                    List<Parts> parts = JsonUtils.parseList(parsedResponse.getData(), Parts.class);
                    partsSList.addAll(parts);
                    for (int i = 0; i < partsSList.size(); i++) {
                        partsNames.add(partsSList.get(i).getName());
                    }
                } else {
                    // On a failed code the parts button is disabled; partsNames stays empty in
                    // that case.
                    showToast("服务器错误");
                    tvExchangeParts.setEnabled(false);
                }
                // The dialog closes on success and on failure alike.
                mLoadingDialog.dismiss();
            }
        });
    }

    private void openGallery() {
        // setAction replaces ACTION_PICK with ACTION_GET_CONTENT; the chosen image comes back with
        // request code 2.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    /**
     * Picks the public pictures folder when external storage is mounted, otherwise the app's files
     * folder. It creates the folder if missing and returns a path ending in the millisecond count
     * plus "raw.jpg".
     */
    private String createImageFile() {
        // Create an image file name
        File storageDir;
        /** 拍照的照片存储位置 */
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //如果sd卡存在
            storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        } else { //如果sd卡不存在
            storageDir = getFilesDir();
        }
        if (!storageDir.exists()) {//如果路径不存在
            storageDir.mkdirs();
        }
        // Stored in cameraPath because the camera result gives no path back; onActivityResult
        // reads it for request code 1.
        cameraPath = storageDir.getAbsoluteFile() + File.separator + System.currentTimeMillis() + "raw.jpg";
        return cameraPath;
    }

    /**
     * 从返回的intent中获取图片路径
     */
    public String getImagePathFromIntent(Context context, Intent data) {
        // Returns "" for schemes other than content or file, and null when the content query finds
        // no row.
        Uri mImageUri = data.getData();
        data.getType();
        String pathResult = "";
        if ("content".equalsIgnoreCase(mImageUri.getScheme())) {
            // 这种方式获取到的图片路径为content：//开头。
            pathResult = queryDataColumn(mImageUri, null);
        } else if ("file".equalsIgnoreCase(mImageUri.getScheme())) {
            // 这种方式获取到的图片的路径就是真实的路径
            pathResult = mImageUri.getPath();
        }
        return pathResult;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_deal_result;
    }

    @Override
    protected void initViews() {
        // The quantity field stays disabled until a real part is picked.
        tvTitle.setText("上传结果");
        etChangeNo.setEnabled(false);
        tvTitleAdd.setVisibility(View.GONE);
        mLoadingDialog = new LoadingDialog(context);
        // Not cancelable, so the user cannot dismiss it while a request is running.
        mLoadingDialog.setCancelable(false);
        //加载popup布局
        View outerView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        mLayout = (LinearLayout) outerView.findViewById(R.id.ll_popup);
        //创建popupwindow
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setContentView(outerView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        outerView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        outerView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is launched before the popup is dismissed; the result comes back
                // through onActivityResult.
                openGallery();
                dismissPopup();
            }
        });
        outerView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dismissPopup();
            }
        });
    }

    @Override
    protected void initData() {
        // The placeholder sits at index 0 with an empty id, so "无" is always the first choice once
        // parts load.
        Parts parts = new Parts();
        parts.setId("");
        parts.setName("无");
        partsSList.add(parts);
        workOrderId = getIntent().getIntExtra("WorkOrderId",1);
        loadPartsList();

    }

    /**
     * 开启三大权限的方法
     */
    public void enableSystemBarBackground() {
        // Requests camera and storage access with request code 1. The photo popup opens only when
        // all three are granted; a denial shows a toast.
        PermissionUtils.requestPermissions(this, 1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPopup();
                    }

                    @Override
                    public void onDenied() {
                        showToast("权限被拒绝无法上传图片");
                    }
                });
    }

    /**
     * 回调方法 相机回调和相册回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick is ignored, which keeps the previous image and flags.
        if (resultCode == Activity.RESULT_OK) {
            // Cleared first, so an earlier image is not uploaded while this one is still being
            // compressed.
            onceFinishFlag = false;
            switch (requestCode) {
                case 1:
                    // The camera wrote to the file named in openCamera, so cameraPath is used
                    // rather than the returned intent.
                    showCompressedImage(cameraPath);
                    break;
                case 2://相册
                    // From KitKat on, the picker may return document URIs, which need the extra
                    // handling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleKitKatResult(data);
                    } else {
                        handleLegacyResult(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击事件处理
     */
    @Override
    @OnClick({R.id.tv_commit, R.id.tv_exchange_parts, R.id.iv_pic})
    public void onClick(View v) {
        // Reached through the listeners attached by the ButterKnife view binder.
        switch (v.getId()) {
            case R.id.iv_pic:
                enableSystemBarBackground();
                break;
            case R.id.tv_exchange_parts:
                // partsNames is empty until the list loads, and stays empty if loading fails.
                if (partsNames.size() > 0) {
                    showPartsPicker(tvExchangeParts, partsNames);
                } else {
                    showToast("无可用配件");
                }
                break;
            case R.id.tv_commit:
                // Cause and solution are required; the part quantity is optional.
                if (TextUtils.isEmpty(etBecause.getText())) {
                    showToast("问题原因必须填写！！！");
                } else if (TextUtils.isEmpty(dealWay.getText())) {
                    showToast("处理方法必须填写！！！");
                } else {
                    // 判断库存
                    String No= etChangeNo.getText().toString();
                    // The stock check runs only when a quantity was typed. For example, 5 against
                    // ResidueNo "3" shows the toast, clears the field, and break skips submission.
                    if (!TextUtils.isEmpty(No))
                    if (Integer.parseInt(No) > Integer.parseInt(ResidueNo)){
                        showToast("库存不足,请重新选择配件数量");
                        etChangeNo.setText("");
                        break;
                    }

                    // The photo is uploaded only when the latest picked image has finished
                    // compressing; otherwise the order is submitted with an empty image URL.
                    if (loaded && onceFinishFlag && !TextUtils.isEmpty(imagePath)) {
                        uploadImageToOss(imagePath);
                    } else {
                        submitWorkOrder("");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @Bind fields and the click handler through the generated view binder after the
        // base class setup.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so its window is not leaked with the destroyed activity.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 授权之后的回调
     * @param requestCode 授权回调请求码
     * @param permissions 授权的集合
     * @param grantResults 结果集合
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionUtils before the default handling.
        PermissionUtils.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 调用本地相机拍照
     */
    public void openCamera() {
        // The capture target's path is kept in cameraPath, and the result returns with request
        // code 1, the camera case in onActivityResult.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        File file = new File(createImageFile());
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intentFromCapture, 1);
    }
}
