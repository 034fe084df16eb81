/*
 * Shows the reply history of one work order passed in as a serialized extra, lets the user post a
 * text reply with an optional picture, and offers menu actions that depend on the order's latest
 * step. onResume, pull-to-refresh and load-more all call loadWorkOrderDetails, which tags section
 * headers and passes the list to updateDetailList to refresh the adapter, subtitle and menu. A
 * picture comes from the camera or gallery through onActivityResult, is shrunk to about 80 KB,
 * previewed in picPopWindow and written to a file; confirming uploads it to OSS, and the resulting
 * URL goes into submitWorkOrderReply. imageUrl carries state across these steps: a local path,
 * then a remote URL, then empty once a reply succeeds.
 */
package com.example.diyiproject.activity;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.example.diyiproject.R;
import com.example.diyiproject.activity.workorder.DealWorkOrderActivity;
import com.example.diyiproject.activity.workorder.MyPictureShowActivity;
import com.example.diyiproject.adapter.MultipleItemQuickAdapter;
import com.example.diyiproject.bean.MainOrder;
import com.example.diyiproject.bean.WorkOrderDetail;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.net.MyOSSClient;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.JsonUtils;
import com.example.diyiproject.ui.PermissionUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.view.dialog.popwindow.ListPopWindow;
import com.example.diyiproject.view.dialog.popwindow.PicPopWindow;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Handles clicks on the camera, photo and cancel buttons of the picture-source popup through
 * onClick; the bound views route their clicks to onViewClicked.
 */
public class WorkOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_subtitle)
    TextView tvSubtitle;
    @Bind(R.id.iv_menus)
    ImageView ivMenus;
    @Bind(R.id.rv)
    RecyclerView rv;
    @Bind(R.id.trl)
    TwinklingRefreshLayout trl;
    @Bind(R.id.iv_phone_pic)
    ImageView ivPhonePic;
    @Bind(R.id.et_shuru)
    EditText etShuru;
    @Bind(R.id.iv_phone_pic2)
    TextView ivPhonePic2;
    @Bind(R.id.ll_communion)
    LinearLayout llCommunion;
    /**
     * Read from the "MainOrder" intent extra in initViews; its id goes into every request and menu
     * intent.
     */
    private MainOrder mainOrder;
    private LoadingDialog loadingDialog;
    /**
     * This list object is handed to the adapter, so updateDetailList refills it in place instead
     * of replacing it.
     */
    List<WorkOrderDetail> workOrderDetails = new ArrayList<>();
    private MultipleItemQuickAdapter detailAdapter;
    private LinearLayoutManager layoutManager;
    private ListPopWindow menuPopWindow;
    /**
     * Shared with menuPopWindow, which is created with this list; updateDetailList rebuilds its
     * contents after each load.
     */
    private ArrayList<String> menuItems = new ArrayList<>();
    private PopupWindow popupWindow;
    private LinearLayout popupLayout;
    private RelativeLayout popupParent;
    private Button cameraButton;
    private Button photoButton;
    private Button cancelButton;
    private PicPopWindow picPopWindow;
    private File imageFile;
    /**
     * Assigned at the start of every onActivityResult call, before any code writes imageFile into
     * it.
     */
    private File imageDirectory;
    /**
     * Empty when no picture is attached; holds a local file path after an image is saved, then the
     * public OSS URL after upload; submitWorkOrderReply sends whatever value it holds.
     */
    private String imageUrl="";
    /**
     * Built fresh for each upload; the success callback reads it to form the public URL.
     */
    private String ossObjectKey;
    /**
     * Set when the send button starts a reply and cleared when the request returns, so repeat taps
     * are ignored meanwhile.
     */
    private boolean isSubmitting = false;

    /**
     * Returns a whole-number shrink factor from the ratio along the shorter side. Example: a
     * 3000x4000 portrait image with a 600x800 target takes the else branch, 3000/600 = 5. A
     * 4000x3000 landscape image with a 600x450 target uses 3000/450 = 6.67, which rounds to 7. If
     * neither side exceeds the target, it returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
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
     * Decodes the file twice: the first pass only reads its bounds, and the second decodes pixels
     * at the chosen sample size. The target height keeps the aspect ratio. Example: 3000x4000 at
     * width 600 gives height 800 and factor 5. The decoder rounds the factor down to a power of
     * two (4), so the result is 750x1000, not exactly 600 wide.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int width) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int height = options.outHeight * width / options.outWidth;
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Returns the DATA column of the first row the query returns, or null when the query returns
     * no cursor or no rows; the cursor is closed in both cases.
     */
    @SuppressWarnings("deprecation")
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        Cursor cursor = null;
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
     * Expects a non-empty list: the step of the last entry decides the subtitle and the menu.
     */
    private void updateDetailList(List<WorkOrderDetail> list) {
        workOrderDetails.clear();
        workOrderDetails.addAll(list);
        detailAdapter.notifyDataSetChanged();
        // Scrolls to the newest entry so the latest reply is visible after each reload.
        if (workOrderDetails.size() > 0) {
            layoutManager.smoothScrollToPosition(rv, null, workOrderDetails.size() - 1);
        }
        int newestState = list.get(list.size() - 1).getStep();
        // The menu is rebuilt from scratch on every load. Steps 0 and 1 add one action each and
        // show the menu icon. Other steps leave the list empty but never hide the icon, and the
        // reply bar is only ever made visible, for steps 1 and 2.
        menuItems.clear();
        switch (newestState) {
            case 0:
                ivMenus.setVisibility(View.VISIBLE);
                menuItems.add("处理工单");
                tvSubtitle.setText("待接单");
                break;
            case 1:
                ivMenus.setVisibility(View.VISIBLE);
                menuItems.add("上传结果");
                llCommunion.setVisibility(View.VISIBLE);
                tvSubtitle.setText("已接单");
                break;
            case 2:
                tvSubtitle.setText("待评价");
                llCommunion.setVisibility(View.VISIBLE);
                break;
            case 3:
                tvSubtitle.setText("已完成");
                break;
            case -1:
                tvSubtitle.setText("已关闭");
                break;
        }

    }

    /**
     * 压缩选中的图片并保存，弹出预览
     */
    private void compressAndSaveImage(String imagePath) {
        // A null path, as returned by the lookups when nothing matches, only shows a toast.
        if (imagePath != null) {
            Bitmap bitmap = decodeSampledBitmap(imagePath, 600);
            if (bitmap == null) {
                Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Starts at JPEG quality 100 and lowers it until the encoded buffer is at most 80 KB.
            // Each pass encodes at the current quality and then subtracts 10, so the first pass
            // repeats quality 100. If the output is still too large, the following passes use 90,
            // 80 and so on.
            int options = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            int size = baos.toByteArray().length / 1024;
            while (size > 80) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
                size = baos.toByteArray().length / 1024;
            }
            // Decodes the compressed bytes again so the preview shows the quality the size loop
            // settled on.
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            Bitmap bitmap1 = BitmapFactory.decodeStream(bais, null, null);


            picPopWindow.setImage(bitmap1);
            // The preview opens before the file is written; this method writes the file
            // synchronously, so by the time the user can confirm, imageUrl already points to it.
            picPopWindow.toggle(getWindow().getDecorView());
            // Always the same file name, so each new picture overwrites the previous one.
            imageFile = new File(imageDirectory, "tijiao.jpg");
            FileOutputStream imageFileOS = null;
            try {
                imageFileOS = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // Re-encodes the decoded image at quality 100, so the saved file can be larger than
            // the 80 KB buffer. imageUrl changes only if this write reports success.
            boolean b = bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, imageFileOS);
            if (b) {
                imageUrl = imageFile.getAbsolutePath();
            }
        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleDocumentImage(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // Document URIs from the media provider carry ids such as "image:42", which become the
        // selection "_id=42" against external images. Other providers fall back to their scheme.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids are parsed as a long and appended to the public downloads
                // URI. A non-numeric id leaves imagePath null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = getDataColumn(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
            compressAndSaveImage(imagePath);
        } else {
            // Non-document URIs go through getImagePath, which returns an empty string rather than
            // null for schemes it does not handle.
            imagePath = getImagePath(this, data);
            compressAndSaveImage(imagePath);
        }
    }

    /**
     * Convert Uri to File path (Not for devices running Android 4.4+)
     */
    private void handleLegacyImage(Intent data) {
        // Before KitKat, the returned URI can be queried directly for its DATA column.
        Uri uri = data.getData();
        String imagePath = getDataColumn(uri, null);
        compressAndSaveImage(imagePath);
    }

    /**
     * 上传图片到OSS服务器
     */

    private void uploadImageToOss() {
        // The loading dialog stays up across both the upload and the reply request, and is
        // dismissed on any failure path.
        loadingDialog.show();
        // The key is a year-month folder, then "/", then the current milliseconds, five distinct
        // random digits and ".jpg"; the clock is read twice, so the folder and the number come
        // from separate readings.
        ossObjectKey = DateFormatter.formatYearMonth(new Date(System.currentTimeMillis())) + "/" + System.currentTimeMillis() + generateRandomSuffix() + ".jpg";
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest("sample-bucket", ossObjectKey, imageUrl);
        // MyOSSClient.init runs before each upload, before the static oss client is used.
        MyOSSClient.init(this);
        MyOSSClient.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                int statusCode = result.getStatusCode();
                // With a status other than 200, imageUrl stays the local path and no reply is sent.
                if (statusCode == 200) {
                    // The public URL is built from the same key that was uploaded, so the reply
                    // points to this object.
                    imageUrl = "http://sample-bucket.oss.example/" + ossObjectKey;
                    submitWorkOrderReply();
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                loadingDialog.dismiss();
                // Either exception can be null, so each one is checked before it is used.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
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
     * Every parameter except OpenId is passed through FormatUtils.encodeBase64. ImageUrl is sent
     * even when it is empty, so a text-only reply still has the field.
     */
    private void submitWorkOrderReply() {
        HashMap<String, String> params = new HashMap<>();
        params.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        params.put("UserName", FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this, "login_name", "")));
        params.put("WorkOrderId", FormatUtils.encodeBase64(mainOrder.getId() + ""));
        params.put("Content", FormatUtils.encodeBase64(etShuru.getText().toString()));
        params.put("ImageUrl", FormatUtils.encodeBase64(imageUrl));

        VolleyRequestManager.postString(ApiUrls.addUserCommentUrl, this.getClass().getSimpleName(), true, params,
                new StringRequestListener() {
                    @Override
                    public void requestError(VolleyError volleyError) {

                        // Resetting the flag on a network error lets the user tap send again.
                        isSubmitting = false;

                        Toast.makeText(WorkOrderDetailActivity.this, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void requestSuccess(String s) {
                        // Cleared as soon as any response arrives, so a retry does not resend the
                        // old picture.
                        imageUrl = "";
                        ParsedResponse parsedResponse = ResponseParser.parseMessage(s);
                        // Only the OK code together with the exact success text reloads the
                        // history and clears the input. An OK code with other text shows that
                        // text, and any other code goes to ErrorToast.
                        if ("OK".equals(parsedResponse.getCode())) {
                            if ("操作成功".equals(parsedResponse.getData())) {
                                loadWorkOrderDetails();
                                etShuru.setText("");
                            } else {
                                Toast.makeText(WorkOrderDetailActivity.this, parsedResponse.getData(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ErrorToast.showErrorToast(parsedResponse.getCode(), WorkOrderDetailActivity.this);
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        isSubmitting = false;
                    }
                });
    }

    /**
     * 加载工单详情
     */
    private void loadWorkOrderDetails() {
        // Always fetches the full history. Refresh, load-more, resume and a successful reply all
        // replace the whole list instead of appending to it.
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        String account = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        params.put("OpenId", account);
        try {
            String workOrderId = mainOrder.getId() + "";
            // Base64.DEFAULT wraps its output and ends it with a newline, so the id is sent in
            // that form.
            params.put("WorkOrderId", Base64.encodeToString(workOrderId.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        VolleyRequestManager.postString(ApiUrls.commentDtUrl, this.getClass().getSimpleName(), true, params, new StringRequestListener() {

            @Override
            public void requestError(VolleyError volleyError) {
                // Both refresh indicators are stopped on every path because either gesture may
                // have started this call.
                Toast.makeText(context, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                trl.finishRefreshing();
                trl.finishLoadmore();
            }

            @Override
            public void requestSuccess(String s) {
                ParsedResponse parsedResponse = ResponseParser.parseMessage(s);
                if ("OK".equals(parsedResponse.getCode())) {
                    // An empty string or "[]" shows a toast and leaves the current list and menu
                    // unchanged.
                    if (!"".equals(parsedResponse.getData()) && !"[]".equals(parsedResponse.getData())) {
                        List<WorkOrderDetail> details = JsonUtils.parseList(parsedResponse.getData(), WorkOrderDetail.class);
                        // hasTitle is 1 for the first entry and wherever the step changes from the
                        // previous entry. Inside a step it is 2 for text and 3 for an image.
                        // Example: steps [0,1,1,1] with isImage [0,0,0,1] give [1,1,2,3].
                        for (int i = 0; i < details.size(); i++) {
                            if (i == 0) {
                                details.get(i).setHasTitle(1);
                            } else {
                                if (details.get(i - 1).getStep() != details.get(i).getStep()) {
                                    details.get(i).setHasTitle(1);
                                } else if (details.get(i).getIsImage() == 0) {
                                    details.get(i).setHasTitle(2);
                                } else {
                                    details.get(i).setHasTitle(3);
                                }
                            }
                        }
                        updateDetailList(details);
                    } else {
                        showToast("无法获取站点信息");
                    }
                } else {
                    showToast("服务器故障");
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                trl.finishRefreshing();
                trl.finishLoadmore();
            }
        });
    }

    /**
     * 检查相关权限然后进行操作
     */
    private void checkPermissionsThenPick() {
        // Uses request code 1. The result comes back through onRequestPermissionsResult, which
        // forwards it to PermissionUtils so the right callback runs.
        PermissionUtils.requestPermissions(this, 1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                showPopupWindow();
            }

            @Override
            public void onDenied() {
                showToast("权限被拒绝，无法选择图片");
            }
        });
    }


    /**
     * Built once from initViews; showPopupWindow and dismissPopupWindow reuse this instance.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupParent = (RelativeLayout) view.findViewById(R.id.parent);
        cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
        photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        cancelButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    private void dismissPopupWindow() {
        popupWindow.dismiss();
        // Clears the slide-in animation that showPopupWindow started on the popup's content.
        popupLayout.clearAnimation();
    }

    private void showPopupWindow() {
        popupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        View view = getWindow().getDecorView();
        //popupwindow在手机屏幕底部显示
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 从相册选择图片
     */
    private void pickImageFromGallery() {
        //相册中选择图片
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        // The intent starts as ACTION_PICK but its action is replaced by GET_CONTENT. Request code
        // 2 sends the result to the gallery branch of onActivityResult.
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(pickIntent, 2);
    }

    /**
     * 调用系统拍照的相机自带存储，方法
     */
    public void enableSystemBarBackground() {
         /*
         * 启动camera程序
         */
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //输出到指定文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getPhotoFilePath())));
        // Request code 1; the camera writes to the fixed path from getPhotoFilePath, which
        // onActivityResult reads back from the same call.
        startActivityForResult(intent, 1);
    }

    /**
     * 获取系统相机存储图片的文件名以及路径
     */
    private String getPhotoFilePath() {
        // Uses the public pictures directory when external storage is mounted, and app-private
        // files otherwise, creating the directory if needed. The file name is fixed, so each photo
        // replaces the last.
        File dir = null;
        //如果sd卡存在,就将图片缓存到sd卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = getFilesDir();
        }
        if (!dir.exists()) {
            //文件目录不存在，则创建文件目录
            dir.mkdirs();
        }
        return dir.getAbsoluteFile() + File.separator + "wwwwww.jpg";
    }

    /**
     * 生成一个5位数的数字，且数字不重复，从0-9里面选
     */
    private String generateRandomSuffix() {
        // Draws digits 0-9 until the set holds five distinct ones. For example, the draws
        // 7,3,7,1,9,0 give {7,3,1,9,0}. The string lists them in the set's iteration order, not
        // the order they were drawn.
        Random rand = new Random();
        Set<Integer> set = new HashSet<Integer>();
        while (set.size() < 5) {

            set.add(rand.nextInt(10));
        }
        StringBuffer sb = new StringBuffer();
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            String str = it.next() + "";
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 从Intent中获取所选图片的路径
     */
    public String getImagePath(Context context, Intent intent) {

        // Handles only content and file schemes; any other scheme returns an empty string.
        Uri uri = intent.getData();
        String mimeType = intent.getType();
        String result = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            result = getDataColumn(uri,null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_order_detail;
    }

    @Override
    protected void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        mainOrder = (MainOrder) getIntent().getSerializableExtra("MainOrder");

        tvTitle.setText("工单" + mainOrder.getTypeName());
        if (mainOrder != null) {
            switch (mainOrder.getState()) {
                case 0:
                    tvSubtitle.setText("待接单");
                    break;
                case 1:
                    tvSubtitle.setText("已接单");
                    break;
                case 2:
                    tvSubtitle.setText("待评价");
                    break;
                case 3:
                    tvSubtitle.setText("已完成");
                    break;
                case -1:
                    tvSubtitle.setText("已关闭");
                    break;
            }
        } else {
            showToast("数据异常，88");
            finish();
        }
        // The server-provided state text replaces the subtitle chosen by the switch, until
        // updateDetailList sets it from the newest step.
        tvSubtitle.setText(mainOrder.getStateview());
        detailAdapter = new MultipleItemQuickAdapter(workOrderDetails, this);
        trl.setEnableLoadmore(true);
        layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(detailAdapter);
        // Refresh and load-more both reload the whole history.
        trl.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadWorkOrderDetails();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadWorkOrderDetails();
            }
        });
        // Opens the picture viewer with the string the adapter passes as "URL".
        detailAdapter.setListener(new MultipleItemQuickAdapter.ContentClickListener() {
            @Override
            public void onContentClick(String div) {
                Bundle bundle = new Bundle();
                bundle.putString("URL", div);
                navigateTo(MyPictureShowActivity.class, bundle);
            }
        });
        // 菜单的pop window

        menuPopWindow = new ListPopWindow(this, menuItems, 0);
        menuPopWindow.setListener(new ListPopWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                menuPopWindow.dismiss();
                Intent intent = new Intent();
                // Matches on the item's text, so these labels must stay the same as those added in
                // updateDetailList; both actions pass the order id as "WorkOrderId".
                switch (menuItems.get(position)) {
                    case "处理工单":
                        intent.setClass(WorkOrderDetailActivity.this, DealWorkOrderActivity.class);
                        intent.putExtra("WorkOrderId", mainOrder.getId());
                        startActivity(intent);
                        break;
                    case "上传结果":
                        intent.setClass(WorkOrderDetailActivity.this, ShangChuanDealResultActivity.class);
                        intent.putExtra("WorkOrderId", mainOrder.getId());
                        startActivity(intent);
                        break;
                }
            }
        });
        initPopupWindow();
        picPopWindow = new PicPopWindow(this);
        // Confirming starts the upload. Declining clears imageUrl, so the next reply carries no
        // picture.
        picPopWindow.setListener(new PicPopWindow.OnConfirmListener() {
            @Override
            public void onConfirm(boolean isConfirm) {
                if (isConfirm) {
                    uploadImageToOss();
                } else {
                    imageUrl = "";
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imageDirectory is set on every result, because both the camera and gallery branches
        // write imageFile into it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            imageDirectory = getFilesDir();
        }
        if (!imageDirectory.exists()) {
            //文件目录不存在，则创建文件目录
            imageDirectory.mkdirs();
        }
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    //取得相机拍摄的照片并压缩
                    Bitmap bitmap = decodeSampledBitmap(getPhotoFilePath(), 600);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int options = 100;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    int size = baos.toByteArray().length / 1024;
                    while (size > 80) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        options -= 10;
                        size = baos.toByteArray().length / 1024;
                    }
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    Bitmap bitmap1 = BitmapFactory.decodeStream(bais, null, null);

                    // The preview shows the sampled bitmap, while the file is written from the
                    // compressed copy decoded above.
                    picPopWindow.setImage(bitmap);
                    picPopWindow.toggle(getWindow().getDecorView());
                    imageFile = new File(imageDirectory, "tijiao.jpg");

                    FileOutputStream imageFileOS = null;
                    try {
                        imageFileOS = new FileOutputStream(imageFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }
                    boolean b = bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, imageFileOS);
                    if (b) {
                        imageUrl = imageFile.getAbsolutePath();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // SDK 19 and later take the document branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Android 4.4版本后使用新接口
                        handleDocumentImage(data);
                    } else {
                        handleLegacyImage(data);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Each popup button closes the popup before starting its action.
        switch (v.getId()) {
            case R.id.item_popupwindows_camera://选择照相,调用系统相机，存储，
                dismissPopupWindow();
                //调取系统相机拍照
                enableSystemBarBackground();
                break;
            case R.id.item_popupwindows_Photo://调用系统相册，选择照片
                dismissPopupWindow();
                // 调用系统相册选取照片
                pickImageFromGallery();
                break;
            case R.id.item_popupwindows_cancel:
                dismissPopupWindow();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and onViewClicked after the base class's onCreate has run.
        ButterKnife.bind(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here if it is still showing when the activity is destroyed, so
        // it does not outlive the window.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets the callback registered in checkPermissionsThenPick run.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the front, for example after another screen
        // handled the order, so the newest step is shown.
        loadWorkOrderDetails();
    }

    @OnClick({R.id.iv_menus, R.id.iv_phone_pic, R.id.iv_phone_pic2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_menus:
                menuPopWindow.toggle(ivMenus);
                break;
            case R.id.iv_phone_pic://选择照相或相册
                checkPermissionsThenPick();
                break;
            case R.id.iv_phone_pic2:
                // A reply needs text after trimming; the isSubmitting flag ignores taps while a
                // reply is in flight.
                if (TextUtils.isEmpty(etShuru.getText().toString().trim())) {
                    Toast.makeText(WorkOrderDetailActivity.this, "问题描述不能为空", Toast.LENGTH_LONG).show();
                } else if (!isSubmitting) {
                    isSubmitting = true;
                    submitWorkOrderReply();
                }
                break;
        }
    }
}
