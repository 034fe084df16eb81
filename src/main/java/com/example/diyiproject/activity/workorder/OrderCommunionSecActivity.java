/*
 * Shows the message thread of one work order and lets the user add to it, rate it, resubmit it or
 * cancel it. The order arrives in the launching intent. loadOrderDetails posts its id on every
 * resume, pull and successful post, rebuilds orderDetails with a row kind per entry, and reads the
 * last entry's step to choose which action bar and menu items appear. A picture from the camera
 * (request 1) or the picker (request 2) is shrunk, recompressed, previewed in picPopWindow and
 * written to a local file whose path waits in imageUrl. On confirmation, uploadImage puts that
 * file into object storage through the OSS client, replaces imageUrl with the public address and
 * calls commitComment. canSubmit, imageUrl, score and hasPermission are fields shared by these
 * callbacks.
 */
package com.example.diyiproject.activity.workorder;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.BaseActivity;
import com.example.diyiproject.adapter.MultipleItemQuickAdapter;
import com.example.diyiproject.bean.WorkOrderBean;
import com.example.diyiproject.bean.WorkOrderDetail;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.net.MyOSSClient;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.JsonUtils;
import com.example.diyiproject.ui.PermissionUtils;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.view.dialog.RatingBar;
import com.example.diyiproject.view.dialog.popwindow.ListPopWindow;
import com.example.diyiproject.view.dialog.popwindow.PicPopWindow;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Handles its own clicks in onClick, which dispatches each registered view and popup button by its
 * id.
 */
public class OrderCommunionSecActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_subtitle)
    TextView tvSubtitle;
    @Bind(R.id.rv)
    RecyclerView rv;
    @Bind(R.id.trl)
    TwinklingRefreshLayout trl;
    @Bind(R.id.tv_cancel_order)
    TextView tv_cancel_order;
    @Bind(R.id.tv_continue_communion)
    TextView tv_continue_communion;
    @Bind(R.id.ll_message)
    LinearLayout ll_message;
    @Bind(R.id.ll_criticism)
    LinearLayout ll_criticism;
    @Bind(R.id.rl_criticism)
    RelativeLayout rl_criticism;
    @Bind(R.id.tv_again_commit_order)
    TextView tv_again_commit_order;
    @Bind(R.id.tv_evaluate)
    TextView tv_evaluate;
    @Bind(R.id.tv_commit_evaluate)
    TextView tv_commit_evaluate;
    @Bind(R.id.tv_cancel_evaluate)
    TextView tv_cancel_evaluate;
    @Bind(R.id.ratingBar)
    RatingBar ratingBar;
    @Bind(R.id.tv_title)
    TextView tv_title;
    /**
     * Modal spinner shown while the thread loads and while an evaluation or cancellation is sent.
     * initViews makes it non-cancelable, and the request callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;
    private PopupWindow popupWindow = null;
    /**
     * Guards against double-posting a comment. The send button clears it, and every commitComment
     * and upload callback sets it back to true.
     */
    private boolean canSubmit = true;

     /*布局的实例化*/
    private RelativeLayout popupParent;
    private LinearLayout popupLayout;

    private Button cameraButton;//拍照按钮
    private Button photoButton;


    private Button cancelButton;//点击取消按钮


    /**
     * openId comes from shared preferences and is sent as stored. workOrderId, stateView and
     * typeName are copied from the WorkOrderBean in the intent.
     */
    private String openId;
    private WorkOrderBean workOrderBean;
    private int workOrderId;
    private String stateView;

    @Bind(R.id.et_evaluate)
    EditText et_evaluate;

    @Bind(R.id.et_shuru)
    EditText editText_content;
    @Bind(R.id.iv_phone_pic2)
    TextView iv_phone_pic2;

    @Bind(R.id.iv_menus)
    ImageView iv_menus;

    @Bind(R.id.ll_communion)
    LinearLayout ll_communion;

    /**
     * Step of the newest thread entry, set by each successful load. It chooses the menu and bar
     * state and is passed on to LeaveMessageActivity.
     */
    private int lastStep;

    /**
     * Backing list for the adapter. Each load refills it in place rather than replacing it.
     */
    List<WorkOrderDetail> orderDetails = new ArrayList<>();
    private ListPopWindow menuPopWindow;
    /**
     * Labels shown by menuPopWindow. onItemSelected matches on the label text, so the strings
     * added in loadOrderDetails must stay identical to its cases.
     */
    private ArrayList<String> menuItems = new ArrayList<>();

    private MultipleItemQuickAdapter adapter;
    private LinearLayoutManager layoutManager;
    private String typeName;

    @Bind(R.id.iv_phone_pic)
    ImageView iv_phone_pic;

    /**
     * Last answer from the permission callback in enableSystemBarBackground. The camera and
     * gallery buttons refuse to start while it is false.
     */
    private boolean hasPermission = false;
    /**
     * Rating picked on ratingBar. It stays 0 until a rating is chosen, and commitEvaluate refuses
     * to send 0.
     */
    private int score;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_communion_sec;
    }

    @Override
    protected void initViews() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        openId= SharedPrefsHelper.getString2(this,"login_userinfo","");
        // Precondition: the launching intent carries a WorkOrderBean under this key, since its id,
        // state text and type name are read right away.
        workOrderBean = (WorkOrderBean) getIntent().getSerializableExtra("WorkOrderBean");
        workOrderId=workOrderBean.getId();
        stateView=workOrderBean.getStateview();
        typeName = workOrderBean.getTypeName();
        tvSubtitle.setText(stateView);

        adapter = new MultipleItemQuickAdapter(orderDetails,OrderCommunionSecActivity.this);
        layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        // Pull-down and pull-up both reload the whole thread; there is no paging. The load
        // callbacks end both indicators.
        trl.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadOrderDetails();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadOrderDetails();
            }
        });

        // Must run before the three popup-button listeners below, because it assigns cameraButton,
        // photoButton and cancelButton.
        initPopupWindow();
        tv_cancel_evaluate.setOnClickListener(this);
        tv_commit_evaluate.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
        tv_again_commit_order.setOnClickListener(this);
        tv_cancel_order.setOnClickListener(this);
        tv_continue_communion.setOnClickListener(this);
        iv_phone_pic2.setOnClickListener(this);
        iv_menus.setOnClickListener(this);
        iv_phone_pic.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        // Keeps the chosen grade in score for commitEvaluate.
        ratingBar.setonRateSelectedListener(new RatingBar.OnRateSelectedListener() {
            @Override
            public void onRateSelected(int grade) {
                score=grade;

            }
        });
        tv_title.setText("工单—"+typeName);

        // Tapping a picture in the thread opens MyPictureShowActivity with its address under the
        // key URL.
        adapter.setListener(new MultipleItemQuickAdapter.ContentClickListener() {
            @Override
            public void onContentClick(String url) {
                 Bundle bundle=new Bundle();
                bundle.putString("URL",url);
                navigateTo(MyPictureShowActivity.class,bundle);
            }
        });

        // menuPopWindow is given menuItems, the list that loadOrderDetails later clears and
        // refills.
        menuPopWindow = new ListPopWindow(this, menuItems,0);
        menuPopWindow.setListener(new ListPopWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                menuPopWindow.dismiss();
                // Dispatches on the label text. The cancel item asks for confirmation, the
                // evaluate item opens the rating panel, and the resubmit item hides that panel and
                // opens AgainCommitOrderActivity with the order id as a string.
                switch (menuItems.get(index)){

                    case "请评价":
                        rl_criticism.setVisibility(View.VISIBLE);
                        break;
                    case "取消工单":

                        showCancelDialog();
                        break;
                    case "重新提交":
                        rl_criticism.setVisibility(View.GONE);
                        ActivityNavigator.startActivityWithNum(OrderCommunionSecActivity.this,AgainCommitOrderActivity.class,workOrderId+"");
                        break;

                }
            }
        });


        picPopWindow=new PicPopWindow(this);

        // Confirming the previewed picture uploads it, and the comment is posted only after the
        // upload succeeds. Declining forgets the local path, so the next comment is sent without a
        // picture.
        picPopWindow.setListener(new PicPopWindow.OnConfirmListener() {
            @Override
            public void onConfirm(boolean flag) {
                if (flag) {
                    uploadImage();

                } else {
                    imageUrl = "";
                }
            }
        });





    }

    /**
     * ossObjectKey names the uploaded object. imageUrl holds the local file path once a picture is
     * prepared and the public address after upload. It is emptied after a successful post or a
     * declined preview.
     */
    private String ossObjectKey="";
    private PicPopWindow picPopWindow;
     private String imageUrl="";
    private void uploadImage() {

        // The key is a year-month folder from DateFormatter, a slash, the current time in
        // milliseconds, the five digits from randomSuffix, and .jpg.
        ossObjectKey = DateFormatter.formatYearMonth(new Date(System.currentTimeMillis())) + "/" + System.currentTimeMillis() +randomSuffix()+ ".jpg";
        // Uploads the file at imageUrl, which at this point is the local path written by
        // compressAndShow or onActivityResult.
        PutObjectRequest put = new PutObjectRequest("sample-workorder", ossObjectKey, imageUrl);
        MyOSSClient.init(OrderCommunionSecActivity.this);
        MyOSSClient.oss.asyncPutObject(put, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult putResult) {
                //上传成功回调
                if (putResult.getStatusCode() == 200) {

                          // Swaps the local path for the object's public address before
                          // commitComment reads imageUrl.
                          imageUrl = "http://sample-workorder.example/"+ossObjectKey;

                    commitComment();
                }
                // Runs whatever the status code was, so the send control is released even when a
                // non-200 result skips the post.
                canSubmit = true;
            }

            @Override
            public void onFailure(PutObjectRequest putRequest, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                //上传失败回调

                canSubmit = true;
                // 请求异常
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
     * Returns five distinct digits from 0 to 9 as a string. The loop keeps drawing until the set
     * holds five different values, so repeated draws are dropped rather than counted.
     */
    private String randomSuffix(){
        Random random=new Random();
        Set<Integer> set=new HashSet<Integer>();
        while(set.size()<5){
            int randomInt=random.nextInt(10);
            set.add(randomInt);
        }
        StringBuffer sb=new StringBuffer();
        // The digits come out in HashSet iteration order, not in draw order.
        for(Integer value:set){
            sb.append(""+value);
        }
        return sb.toString();

    }
    /**
     * Computes the decode divisor from the shorter side. For a landscape image the height is
     * divided by reqHeight, otherwise the width by reqWidth, and the result is rounded. An image
     * already within both bounds keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int
            reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes a reduced copy of the image at filePath, scaled toward reqWidth and keeping its
     * aspect ratio. The first decode reads only the bounds; the second reads the pixels.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // The requested height follows the image's own ratio. For a 3000x4000 portrait and
        // reqWidth 600, reqHeight is 4000*600/3000 = 800, and the width branch gives
        // round(3000/600) = 5. For 4000x3000 landscape, reqHeight is 450, and the height branch
        // gives round(3000/450) = 7.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, options.outHeight * reqWidth / options.outWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
    /**
     * Reads the file path from the DATA column of the first row matching selection. It returns
     * null when the query gives no cursor or no rows, and closes any cursor it got.
     */
    private String queryImagePath(Uri uri, String selection) {
        String imagePath = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return imagePath;
    }
    File submitFile = null;
    File picDir = null;

    private void compressAndShow(String imagePath) {
        // A null path, from a lookup that found nothing, only shows a toast.
        if (imagePath != null) {

            Bitmap bitmap;
            // 600 px is the target width; see decodeSampledBitmap for how the divisor follows from
            // it.
            bitmap = decodeSampledBitmap(imagePath, 600);
            if (bitmap == null) {
                Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;

            // Re-encodes as JPEG until the result is at most 80 KB. Integer division lets up to
            // 82943 bytes pass. The first pass inside the loop is again at quality 100, then 90,
            // 80 and so on, one step per pass.
            while (baos.toByteArray().length / 1024 > 80) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;

            }

            // The preview and the saved file are both decoded from the recompressed bytes, not
            // from the sampled bitmap.
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            Bitmap bitmap2 = BitmapFactory.decodeStream(bais, null, null);

            // Shows the picture for confirmation. The listener set in initViews handles the
            // answer.
            picPopWindow.setImage(bitmap2);
            picPopWindow.toggle(getWindow().getDecorView());

            // Every picture overwrites the same file in picDir, which onActivityResult sets before
            // any handler runs. Its path becomes imageUrl only if the write succeeds.
            submitFile = new File(picDir, "tijiao.jpg");
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(submitFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            if (bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {

                imageUrl=submitFile.getAbsolutePath();
            }
        } else {
            Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleKitKatImage(Intent intent) {
        String imagePath = null;
        Uri uri = intent.getData();
        // Document URIs from the system picker carry an id that has to be resolved per provider.
        // Any other URI goes through getPathFromIntent.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:number, for example image:42. Index 1 is
                // the row id, so the selection becomes _id=42 on the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Numeric downloads document ids are appended to the public downloads URI; a
                // "raw:" id carries the file path itself.
                if (docId.startsWith("raw:")) {
                    // Drops the four-character raw: prefix and keeps the path after it.
                    imagePath = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    // Appends the numeric id to the public downloads URI and reads the path from
                    // that row. Ids of any other form leave imagePath null, which compressAndShow
                    // reports.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    imagePath = queryImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = queryImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }

            // Runs for every document URI, so an unresolved one ends in compressAndShow's failure
            // toast.
            compressAndShow(imagePath);
        } else {
            String path = getPathFromIntent(OrderCommunionSecActivity.this, intent);
            compressAndShow(path);

        }
    }

    /**
     * Used below SDK 19; queries the returned URI directly.
     */
    private void handleImage(Intent data) {
        Uri uri = data.getData();
        String selection = null;
        String imagePath = queryImagePath(uri, selection);
        compressAndShow(imagePath);
    }

    /**
     * Builds the bottom sheet offering camera, gallery and cancel. It is created once and then
     * reused by showPopupWindow and dismissPopupWindow.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with outside touches enabled, tapping outside the
        // sheet closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        //实例化    popupwindow  中的各个控件
        popupParent = (RelativeLayout) view.findViewById(R.id.parent);
        cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
        photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
    }

    //获得当前页所有的工单详情
    private void loadOrderDetails() {
        // Shows the spinner for the whole request. Both callbacks dismiss it and end the refresh
        // and load-more indicators.
        loadingDialog.show();
        Map<String,String> params=new HashMap<>();
        params.put("OpenId",openId);
        // Only the order id is encoded, through FormatUtils.encodeBase64; OpenId is sent as
        // stored.
        params.put("WorkOrderId", FormatUtils.encodeBase64(workOrderId+""));
        VolleyRequestManager.postString(ApiUrls.commentDtUrl, getClass().getSimpleName(), true, params, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                Toast.makeText(context, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                trl.finishRefreshing();
                trl.finishLoadmore();
            }

            @Override
            public void requestSuccess(String response) {

                ParsedResponse result = ResponseParser.parseMessage(response);
                if ("OK".equals(result.getCode())) {
                    // An empty string or an empty JSON array means there are no entries. It only
                    // raises a toast, and the list and menus keep their previous state.
                    if(!"".equals(result.getData())&&!"[]".equals(result.getData())){
                        List<WorkOrderDetail> temp = JsonUtils.parseList(result.getData(), WorkOrderDetail.class);


                        // Gives each entry a row kind for the adapter: 1 when it opens a new step
                        // (the first entry or a step change), otherwise 2 for text and 3 for an
                        // image. Steps 0,0,2 with isImage 0,1,0 give kinds 1,3,1.
                        for (int i = 0; i < temp.size(); i++) {
                            if(i==0){
                                temp.get(i).setHasTitle(1);
                            }else{
                                if(temp.get(i-1).getStep()!=temp.get(i).getStep()){
                                    temp.get(i).setHasTitle(1);
                                }else{
                                    if (temp.get(i).getIsImage() == 0) {
                                        temp.get(i).setHasTitle(2);
                                    } else {
                                        temp.get(i).setHasTitle(3);
                                    }
                                }
                            }

                        }

                        // Replaces the contents in place and scrolls to the newest entry at the
                        // bottom.
                        orderDetails.clear();
                        orderDetails.addAll(temp);
                        adapter.notifyDataSetChanged();
                        if(orderDetails.size()>0){
                            layoutManager.scrollToPosition(orderDetails.size() - 1);
                        }

                        if(temp.size()<0){
                            return;
                        }

                        // The last entry's step decides the controls. Step 0 offers only cancel,
                        // step 2 offers evaluate and resubmit, steps 3 and -1 hide both the
                        // message bar and the menu, and any other step shows the bar without a
                        // menu. default applies only when no case matches, wherever it stands in
                        // the switch.
                        lastStep=temp.get(temp.size()-1).getStep();
                        switch (lastStep) {
                            default:
                                menuItems.clear();
                                ll_communion.setVisibility(View.VISIBLE);
                                iv_menus.setVisibility(View.GONE);
                                break;
                            case 0:
                                menuItems.clear();
                                menuItems.add("取消工单");
                                ll_communion.setVisibility(View.VISIBLE);
                                iv_menus.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                            case -1:
                                menuItems.clear();
                                ll_communion.setVisibility(View.GONE);
                                iv_menus.setVisibility(View.GONE);
                                break;
                            case 2:
                                menuItems.clear();
                                menuItems.add("请评价");
                                menuItems.add("重新提交");
                                ll_communion.setVisibility(View.VISIBLE);
                                iv_menus.setVisibility(View.VISIBLE);
                                break;

                        }
                    }else{
                        showToast("无法获取站点信息");
                    }

                } else {
                    // Non-OK codes are reported through ErrorToast.
                    ErrorToast.showErrorToast(result.getCode(), OrderCommunionSecActivity.this);
                }

                   trl.finishRefreshing();
                   trl.finishLoadmore();

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        });
    }

    /**
     * Hides the sheet and clears the slide-in animation left on its layout.
     */
    private void dismissPopupWindow() {
        popupWindow.dismiss();
        popupLayout.clearAnimation();
    }

    /**
     * Slides the sheet's layout in and pins the window to the bottom of the screen.
     */
    private void showPopupWindow() {
        popupLayout.startAnimation(AnimationUtils.loadAnimation(OrderCommunionSecActivity.this, R.anim.activity_translate_in));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Posts the typed text and imageUrl as a new thread entry; an empty imageUrl goes with a
     * text-only comment. It does not show the spinner, and both of its callbacks reset canSubmit.
     */
    private void commitComment() {
        Map<String, String> params = new HashMap<>();
        // The user name, order id, text and image address are encoded with
        // FormatUtils.encodeBase64. OpenId is read again from preferences and sent as stored.
        params.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
        params.put("UserName",FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this, "login_name", "")));
        params.put("WorkOrderId", FormatUtils.encodeBase64(workOrderId+""));
        params.put("Content", FormatUtils.encodeBase64(editText_content.getText().toString()));
        params.put("ImageUrl", FormatUtils.encodeBase64(imageUrl));

        VolleyRequestManager.postString(ApiUrls.addUserCommentUrl, getClass().getSimpleName(), true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String response) {
                ParsedResponse result = ResponseParser.parseMessage(response);


                // Success needs code OK together with the literal data text for a completed
                // operation. The thread then reloads and the input and image are cleared. Any
                // other data text is shown to the user as it came.
                if ("OK".equals(result.getCode())) {
                    if ("操作成功".equals(result.getData())) {

                        loadOrderDetails();
                        editText_content.setText("");
                        imageUrl="";
                    } else {
                        Toast.makeText(OrderCommunionSecActivity.this, result.getData(), Toast.LENGTH_LONG).show();
                    }
                } else {

                    ErrorToast.showErrorToast(result.getCode(), OrderCommunionSecActivity.this);
                }

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                canSubmit = true;
            }


            @Override
            public void requestError(VolleyError error) {
                canSubmit = true;
                Toast.makeText(OrderCommunionSecActivity.this, "网络错误，请检查网络", Toast.LENGTH_LONG).show();

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click first requests the camera and storage permissions again. hasPermission
        // changes only when that request's callback fires.
        enableSystemBarBackground();

        switch (v.getId()) {
            case R.id.iv_phone_pic:
                showPopupWindow();
                break;

            case R.id.iv_phone_pic2:
                // Blank or whitespace-only text blocks the post. canSubmit then stops a second tap
                // from posting again until a callback resets it.
                if (TextUtils.isEmpty(editText_content.getText().toString().trim())) {
                    Toast.makeText(OrderCommunionSecActivity.this, "问题描述不能为空", Toast.LENGTH_LONG).show();
                    break;
                }
                if (canSubmit) {
                    canSubmit = false;
                    commitComment();
                }

                break;
            case R.id.iv_menus:
                menuPopWindow.toggle(iv_menus);
                break;
            case R.id.tv_cancel_order:
                showCancelDialog();
                break;

            case R.id.tv_continue_communion:
                // Passes the order id and lastStep to LeaveMessageActivity.
                ActivityNavigator.startActivityWithAccount(this, LeaveMessageActivity.class,workOrderId+"",lastStep);
                break;

            case R.id.tv_again_commit_order:

                ActivityNavigator.startActivityWithNum(this,AgainCommitOrderActivity.class,workOrderId+"");
                break;
            // Opens the rating panel and hides the row that holds the evaluate button.
            case R.id.tv_evaluate:
                rl_criticism.setVisibility(View.VISIBLE);
                ll_criticism.setVisibility(View.GONE);


                break;
            case R.id.tv_cancel_evaluate:
                rl_criticism.setVisibility(View.GONE);

                break;
            case R.id.tv_commit_evaluate:
                commitEvaluate();

                break;

            // Each popup button dismisses the sheet first. Camera and gallery then start only if
            // permission was granted. Both branches break, so nothing runs on into the next case.
            case R.id.item_popupwindows_camera:
                dismissPopupWindow();
                if (hasPermission) {
                    takePhoto();
                    break;
                } else {
                    Toast.makeText(this, "没有权限,请点击允许授权", Toast.LENGTH_SHORT).show();
                    break;
                }

            case R.id.item_popupwindows_Photo:
                dismissPopupWindow();
                if (hasPermission) {
                    pickImage();
                    break;
                } else {
                    Toast.makeText(this, "没有权限,请点击允许授权", Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.item_popupwindows_cancel:
                dismissPopupWindow();
                break;
        }
    }
    /**
     * Confirmation dialog that cannot be dismissed by back or an outside tap. Only the positive
     * button sends cancelOrder, which closes this screen on success.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("是否取消工单？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //提交取消工单请求
                        cancelOrder();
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
    private void commitEvaluate() {

        // score stays 0 until ratingBar reports a choice, so a missing rating is caught here
        // before any request is sent.
        if (score == 0) {
            showToast("最少要选择一颗心");
        } else {
            loadingDialog.show();
            Map<String, String> params = new HashMap<>();

            params.put("OpenId", openId);
            params.put("WorkOrderId", FormatUtils.encodeBase64(workOrderId+""));
            params.put("UserName",FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this, "login_name", "")));
            // Score and remark are encoded like the other fields; the remark may be empty.
            params.put("Score", FormatUtils.encodeBase64(score+""));
            params.put("ScoreRemark", FormatUtils.encodeBase64(et_evaluate.getText().toString()));

            VolleyRequestManager.postString(ApiUrls.confirmWorkOrderUrl, getClass().getSimpleName(), true, params, new StringRequestListener() {
                @Override
                public void requestSuccess(String response) {
                    ParsedResponse result = ResponseParser.parseMessage(response);
                    if ("OK".equals(result.getCode())) {
                        // On success the rating panel closes and the thread reloads to show the
                        // finished order. A non-OK code shows a generic server-failure toast
                        // instead of going through ErrorToast.
                        if("操作成功".equals(result.getData())){
                            showToast("工单已完成");
                            rl_criticism.setVisibility(View.GONE);
                            loadOrderDetails();
                        }else{
                            showToast(result.getData());
                        }
                    } else {
                        showToast("服务器故障");
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void requestError(VolleyError error) {
                    Toast.makeText(context, "网络错误，请检查网络", Toast.LENGTH_LONG).show();

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @Bind fields after super.onCreate.
        ButterKnife.bind(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a spinner that a pending request may have left showing.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

    }

    /**
     * Sends the cancellation with the same encoding as the other requests. On success the activity
     * finishes, other data text is shown, and a non-OK code gives a generic server-failure toast.
     */
    private void cancelOrder() {
        loadingDialog.show();
        Map<String,String> params=new HashMap<>();
        params.put("OpenId",openId);
        params.put("WorkOrderId",FormatUtils.encodeBase64(workOrderId+""));
        params.put("UserName",FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this,"login_name","")));
        VolleyRequestManager.postString(ApiUrls.cancelWorkOrderUrl, getClass().getSimpleName(), true, params, new StringRequestListener() {
            @Override
            public void requestSuccess(String response) {
                ParsedResponse result = ResponseParser.parseMessage(response);
                if ("OK".equals(result.getCode())) {
                    if("操作成功".equals(result.getData())){
                        showToast("工单已取消");
                        finish();
                    }else{
                         showToast(result.getData());
                    }
                } else {
                    showToast("服务器故障");
                }

                loadingDialog.dismiss();

            }


            @Override
            public void requestError(VolleyError error) {
                Toast.makeText(context, "网络错误，请检查网络", Toast.LENGTH_LONG).show();

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionUtils before the framework handler.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {

        super.onResume();
        // Reloads the thread on every resume, including the return from LeaveMessageActivity or
        // AgainCommitOrderActivity.
        loadOrderDetails();
    }

    @Override
    protected void initData() {

    }

    public void takePhoto() {
        // Asks the camera app to write the full image to the fixed path from getImageFilePath.
        // Request 1 in onActivityResult reads it back from that same path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getImageFilePath())));
        startActivityForResult(intent, 1);

    }
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);

    }

    /**
     * Returns the path for a content URI from its DATA column, or a file URI's own path. Any other
     * scheme gives an empty string.
     */
    public String getPathFromIntent(Context context, Intent intent) {
        String result = "";
        Uri uri = intent.getData();

        String mimeType = intent.getType();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            result = queryImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        }

        return result;
    }

    /**
     * Requests camera, read-storage and write-storage permissions with request code 1 and records
     * the outcome in hasPermission.
     */
    public void enableSystemBarBackground() {
        PermissionUtils.requestPermissions(OrderCommunionSecActivity.this, 1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {

            @Override
            public void onGranted() {
                hasPermission = true;


            }

            @Override
            public void onDenied() {
                hasPermission = false;
            }
        });
    }

    /**
     * Uses the public Pictures folder when external storage is mounted, otherwise the app's
     * internal files folder, and creates it if needed. It returns a fixed file name inside it, so
     * each capture overwrites the last.
     */
    private String getImageFilePath() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        } else if (this != null) {
            file = this.getFilesDir();//文件的根目录
        }
        if (!file.exists()) {
            //路径不存在，就创建
            file.mkdirs();
        }
        return file.getAbsoluteFile() + File.separator + "wwwwww.jpg";
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // picDir follows the same folder choice as getImageFilePath. It must be set before
        // compressAndShow or the camera branch writes into it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else if (this != null) {
            picDir = this.getFilesDir();//文件的根目录
        }
        if (!picDir.exists()) {
            //路径不存在，就创建
            picDir.mkdirs();
        }
        switch (requestCode) {
            case 1://request for take a photo by camera
                // Camera result: the image is read back from getImageFilePath, shrunk toward 600
                // px wide, recompressed to at most about 80 KB as in compressAndShow, previewed,
                // and written to the shared submit file.
                if (resultCode == RESULT_OK) {

                    Bitmap bitmap;
                    bitmap = decodeSampledBitmap(getImageFilePath(), 600);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    int options = 100;
                    while (baos.toByteArray().length / 1024 > 80) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        options -= 10;
                    }
                    ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                    Bitmap bitmap2 = BitmapFactory.decodeStream(bais, null, null);

                    picPopWindow.setImage(bitmap);
                    picPopWindow.toggle(getWindow().getDecorView());

                    submitFile = new File(picDir, "tijiao.jpg");
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(submitFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }
                    if (bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {

                        imageUrl=submitFile.getAbsolutePath();
                    }
                }
                break;
            case 2:
                // A cancelled or failed pick only breaks, leaving imageUrl as it was.
                if (resultCode == RESULT_OK) {
                    // SDK 19 and above use handleKitKatImage; older versions take the
                    // handleImage path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleKitKatImage(data);
                    } else {
                        handleImage(data);
                    }
                }
                break;

            default:
                break;
        }
    }
}
