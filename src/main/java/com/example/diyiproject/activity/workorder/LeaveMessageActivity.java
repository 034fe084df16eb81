/*
 * Lets the user write a message on a work order, optionally attach one picture from the camera or
 * the gallery, and post it to one of two comment endpoints. A picture result arrives in
 * onActivityResult. It is downsampled to about 600 px wide, recompressed as JPEG until it is at
 * most 80 KB, previewed, and written to a fixed file whose path is kept in imageUrl. On submit, an
 * empty imageUrl posts the message directly. Otherwise the file is first put into object storage,
 * and the upload's success callback swaps imageUrl for a remote address before posting. canSubmit
 * blocks a second submit while a request runs, and each network callback sets it back to true.
 */
package com.example.diyiproject.activity.workorder;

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
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.PermissionUtils;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.net.MyOSSClient;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class LeaveMessageActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageView pictureView;
	private EditText contentEditText;
	private PopupWindow popupWindow = null;
	private RelativeLayout parentLayout;
	private LinearLayout popupLayout;
	private Button cameraButton;
	private Button photoButton;
	private Button cancelButton;
	private View rootView;
	/**
	 * File the compressed picture is written to. uploadImageToOss reads it, so a picture result
	 * must have set it before a non-empty imageUrl triggers an upload.
	 */
	File compressedFile = null;
	/**
	 * Recomputed at the start of every onActivityResult, before either case writes into it.
	 */
	File picturesDir = null;

	private LoadingDialog loadingDialog;

	private String account;
	private String key;

	/**
	 * Object key of the latest upload; onSuccess builds the remote imageUrl from it.
	 */
	private String ossObjectKey = "";
	/**
	 * Holds a local file path after a picture is chosen and a remote address after upload; the
	 * empty string means no picture, which onClick uses to skip the upload.
	 */
	private String imageUrl = "";
	/**
	 * Cleared when a submit starts; every success and failure callback of the post and the upload
	 * sets it back to true.
	 */
	private boolean canSubmit = true;
	/**
	 * Chosen once in onCreate from the isShouHou extra.
	 */
	private String apiUrl;
	/**
	 * Written only by the permission callbacks; the camera and gallery buttons check it before
	 * starting their intents.
	 */
	private boolean hasPermission = false;

	/**
	 * Calculate the inSampleSize needed to scale the bitmap properly
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
		// Raw image dimensions
		final int rawHeight = options.outHeight;
		final int rawWidth = options.outWidth;
		int inSampleSize = 1;

		// Sampling happens only when either side is larger than requested, and the ratio uses the
		// shorter side. Example: a 4000x3000 image requested at 600x450 gives 3000/450 = 6.67,
		// rounded to 7, which the decoder rounds down to a power of two.
		if (rawHeight > requestedHeight || rawWidth > requestedWidth) {
			if (rawWidth > rawHeight) {
				inSampleSize = Math.round((float) rawHeight / (float) requestedHeight);
			} else {
				inSampleSize = Math.round((float) rawWidth / (float) requestedWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Decode a Bitmap according to the required size
	 */
	public static Bitmap decodeSampledBitmap(String path,
	                                         int requestedWidth) {
		// Set first to true, only get boundaries, not memory
		final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, so the requested height can keep the
		// source aspect ratio (600 * 3000 / 4000 = 450).
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bitmapOptions);
		// Calculate sample size
		bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, requestedWidth,
				requestedWidth * bitmapOptions.outHeight / bitmapOptions.outWidth);
		// Set inJustDecodeBounds to false, decode from memory
		bitmapOptions.inJustDecodeBounds = false;
		// The second pass decodes the sampled pixels and yields null if the file can't be decoded.
		return BitmapFactory.decodeFile(path, bitmapOptions);
	}

	/**
	 * 通过uri和selection来获取真实的图片路径
	 *
	 * @param imageUri Uri
	 * @param whereClause String
	 * @return String
	 */
	private String queryImagePath(Uri imageUri, String whereClause) {
		String queriedPath = null;
		// Passes a null projection and reads the DATA column of the first row; no cursor or no row
		// leaves the result null.
		Cursor queryCursor = getContentResolver().query(imageUri, null, whereClause, null, null);
		if (queryCursor != null) {
			if (queryCursor.moveToFirst()) {
				queriedPath = queryCursor.getString(queryCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			queryCursor.close();
		}
		return queriedPath;
	}

	/**
	 * 根据图片路径，显示图片
	 *
	 * @param imagePath String
	 */
	private void handleImagePath(String imagePath) {
		if (imagePath != null) {
			// Callers pass null when no path could be resolved, which ends in the toast of the
			// else branch.
			Bitmap originBitmap = decodeSampledBitmap(imagePath, 600);
			if (originBitmap == null) {
				Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
				return;
			}
			// Now compress the SELECTED bitmap to under 80 KB
			ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
			originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputByteStream);
			// Iterate, lowering the quality until the stream is under 80 KB, and display it
			int quality = 100;
			// Each pass throws away the earlier bytes and recompresses at the current quality,
			// which then drops by 10. A 200 KB first result retries at 100, then 90, 80 and so on,
			// until the integer kilobyte count is 80 or less.
			while (outputByteStream.toByteArray().length / 1024 > 80) {
				outputByteStream.reset();
				originBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputByteStream);
				quality = quality - 10;
			}
			// Decoding from the compressed bytes makes the preview and the saved file carry the
			// reduced quality.
			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(outputByteStream.toByteArray()), null, null);
			pictureView.setImageBitmap(bitmap);
			// The fixed name means each new picture overwrites the previous one.
			compressedFile = new File(picturesDir, "tijiao.jpg");
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(compressedFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			// imageUrl changes only if the write succeeds; a failed write keeps the earlier value.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
				imageUrl = compressedFile.getAbsolutePath();
			}
		} else {
			Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从图库返回的图片信息中，分析获取真实的图片路径
	 *
	 * @param imageIntent Intent
	 */
	@TargetApi(19)
	private void handleKitKatResult(Intent imageIntent) {
		String imagePath = null;
		Uri imageUri = imageIntent.getData();

		// Document URIs from the API 19 picker need their document ID resolved to a provider row.
		if (DocumentsContract.isDocumentUri(this, imageUri)) {
			//如果是document类型的Uri，则通过document ID 处理
			String docID = DocumentsContract.getDocumentId(imageUri);

			if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
				// Media document IDs have the form type:id, and the part after the colon is the
				// row ID used in the _ID selection.
				String id = docID.split(":")[1]; //解析出数字格式的ID
				String selection = MediaStore.Images.Media._ID + "=" + id;
				imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
			} else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
				try {
					// Download document IDs are numeric and are appended to the public downloads
					// URI. A non-numeric ID leaves imagePath null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docID));
					imagePath = queryImagePath(contentUri, null);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			} else if ("content".equalsIgnoreCase(imageUri.getScheme())){
				// 如果是content类型的Uri,则获取方式如下：
				imagePath = queryImagePath(imageUri, null);
			} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
				// 如果是file类型的Uri，直接获取图片路径即可
				imagePath = imageUri.getPath();
			}
			// Any unmatched authority or scheme also leaves imagePath null, so the failure toast
			// is shown.
			handleImagePath(imagePath);
		} else {
			// Non-document URIs are resolved by scheme, the same way as in getPathFromIntent.
			handleImagePath(getPathFromIntent(this, imageIntent));
		}
	}

	/**
	 * 从图库返回的图片信息中，分析出真实的图片路径
	 *
	 * @param imageIntent Intent
	 */
	private void handleLegacyResult(Intent imageIntent) {
		// Before API 19 the returned URI is a plain content URI, so its DATA column is queried
		// directly.
		String imagePath = null;
		Uri imageUri = imageIntent.getData();
		// 如果是普通类型的Uri,则通过普通方法处理
		imagePath = queryImagePath(imageUri, null);
		// 根据图片路径，显示图片
		handleImagePath(imagePath);
	}

	private void initViews(){

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(false);
		contentEditText = (EditText) findViewById(R.id.editText_content);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_finish).setOnClickListener(this);
		pictureView = (ImageView)findViewById(R.id.iv_pic);
		pictureView.setOnClickListener(this);

	}

	private void submitMessage(){
		// Empty text resets the picture and imageUrl and re-enables submit without any request.
		if ("".equals(contentEditText.getText().toString())){
			imageUrl = "";
			pictureView.setImageDrawable(getResources().getDrawable(R.drawable.add_image));
			canSubmit = true;
			Toast.makeText(this, "请输入问题信息", Toast.LENGTH_SHORT).show();
		}else {
			// Every value except OpenId is Base64-encoded through FormatUtils before posting.
			HashMap<String, String> paramMap = new HashMap<>();
			paramMap.put("OpenId", SharedPrefsHelper.getString2(this, "login_userinfo", ""));
			paramMap.put("UserName", FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this, "login_name", "")));
			paramMap.put("WorkOrderId", FormatUtils.encodeBase64(account));
			paramMap.put("Content", FormatUtils.encodeBase64(contentEditText.getText().toString()));
			paramMap.put("ImageUrl", FormatUtils.encodeBase64(imageUrl));
			VolleyRequestManager.postString(apiUrl, this.getClass().getSimpleName(), true, paramMap, new StringRequestListener() {
				@Override
				public void requestError(VolleyError error) {
					canSubmit = true;
					Toast.makeText(LeaveMessageActivity.this, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

				@Override
				public void requestSuccess(String jsonString) {
					ParsedResponse parsedResponse = ResponseParser.parseMessage(jsonString);
					// The activity closes only when the code is OK and the data equals the exact
					// success text. Other OK data is shown as a toast, and non-OK codes go to
					// ErrorToast.
					if ("OK".equals(parsedResponse.getCode())) {
						if ("操作成功".equals(parsedResponse.getData())) {
							finish();
						} else {
							Toast.makeText(LeaveMessageActivity.this, parsedResponse.getData(), Toast.LENGTH_LONG).show();
						}
					} else {
						ErrorToast.showErrorToast(parsedResponse.getCode(), LeaveMessageActivity.this);
					}
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					canSubmit = true;
				}
			});
		}

	}

	private void initPopupWindow(){
		popupWindow = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		parentLayout = (RelativeLayout) view.findViewById(R.id.parent);
		cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
		photoButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		// These buttons get their click listeners in onCreate, so this must run first.
		cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
	}

	private void dismissPopup(){
		popupWindow.dismiss();
		popupLayout.clearAnimation();
	}

	private void showPopup(){
		popupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		// Anchored to rootView, which onCreate inflates before any click can arrive.
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	private void pickImageFromGallery(){
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The action is replaced by GET_CONTENT while the image type is kept; request code 2 is
		// handled by case 2 of onActivityResult.
		intent.setAction(Intent.ACTION_GET_CONTENT);//使用Intent.ACTION_GET_CONTENT这个Action
		startActivityForResult(intent, 2); //取相册中的图片
	}

	/**
	 * Uses the public Pictures directory when external storage is mounted, otherwise the app's
	 * files directory. The fixed file name makes openCamera's output and case 1's input the same
	 * file.
	 */
	private String getCameraImagePath(){
		File cameraDir = null;
		// 判断sd卡是否存在
		boolean sdcardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			cameraDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else if (this != null) {
			cameraDir = this.getFilesDir();
		}
		// 判断所需目录是否存在，不存在则创建
		if (!cameraDir.exists()) {
			cameraDir.mkdirs();
		}
		File cameraFile = new File(cameraDir.getAbsoluteFile()
				+ File.separator + "wwwwww.jpg");
		return cameraFile.getAbsoluteFile().toString();
	}

	private void uploadImageToOss(){
		Date d = new Date(System.currentTimeMillis());
		String yearMonth = DateFormatter.formatYearMonth(d);
		// Key shape is yearMonth/millis plus five random digits plus .jpg, so uploads are grouped
		// by month.
		ossObjectKey = yearMonth + "/" + System.currentTimeMillis() + generateRandomSuffix() + ".jpg";
		PutObjectRequest put = new PutObjectRequest("diyi-workorder", ossObjectKey, compressedFile.getAbsolutePath());
		// Initialises the shared static client before oss is used.
		MyOSSClient.init(this);
		// 直接上传
		MyOSSClient.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				canSubmit = true;
				if (clientExcepion != null) {
					clientExcepion.printStackTrace();
				}
				if (serviceException != null) {
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}

			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// Only status 200 posts the message with the remote address; any other status just
				// re-enables submit.
				if (result.getStatusCode() == 200) {
					imageUrl = "http://uploads.storage.example/" + ossObjectKey;
					submitMessage();
				}
				canSubmit = true;
			}
		});
	}

	/**
	 * Draws digits 0-9 until five distinct ones are collected, because the set drops repeats. The
	 * result is those five digits joined in the set's iteration order.
	 */
	private String generateRandomSuffix(){
		Random random = new Random();
		Set<Integer> set = new HashSet<Integer>();
		// 生成指定位数的数字
		while (set.size() < 5) // 需要唯一号码的个数
		{
			set.add(random.nextInt(10)); // 数字的区间
		}
		StringBuffer sb = new StringBuffer();
		for (Iterator it = set.iterator(); it.hasNext();) {
			sb.append("" + it.next());
		}
		return sb.toString();
	}

	/**
	 * Content URIs are queried for their DATA column and file URIs give their path directly; any
	 * other scheme returns the empty string.
	 */
	public String getPathFromIntent(Context context, Intent data) {
		final String scheme = data.getData().getScheme();
		final String type = data.getType();
		String path = "";

		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			// 如果是content类型的Uri,则获取方式如下：
			path = queryImagePath(data.getData(), null);
		} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			// 如果是file类型的Uri，直接获取图片路径即可
			path = data.getData().getPath();
		}
		return path;
	}

	/**
	 * Uses request code 1. The result comes back through onRequestPermissionsResult into
	 * PermissionUtils, which calls one of these callbacks.
	 */
	public void requestPermissions(){
		PermissionUtils.requestPermissions(this, 1, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionUtils.PermissionCallback(){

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
	 * EXTRA_OUTPUT makes the camera write the full image to the fixed path that case 1 decodes;
	 * request code 1 selects that case.
	 */
	public void openCamera(){
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// 指定调用相机拍照后照片的储存路径
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(getCameraImagePath())));
		startActivityForResult(
				cameraIntent, 1); //拍照
	}

	@Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		// Set up a directory
		// check if sd card exists
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			picturesDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else if (this != null) {
			picturesDir = this.getFilesDir();
		}
		// if not exist create a new one
		if (!picturesDir.exists()) {
			picturesDir.mkdirs();
		}

		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// Repeats the gallery pipeline inline, reading from the fixed camera path. The
					// preview shows the sampled bitmap, while the file is written from the
					// recompressed one.
					Bitmap originBitmap = decodeSampledBitmap(getCameraImagePath(), 600);
					// Now compress the SELECTED bitmap to under 80 KB
					ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream();
					originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputByteStream);
					// Iterate, lowering the quality until the stream is under 80 KB
					int quality = 100;
					while (outputByteStream.toByteArray().length / 1024 > 80) {
						outputByteStream.reset();
						originBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputByteStream);
						quality = quality - 10;
					}
					Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(outputByteStream.toByteArray()), null, null);
					pictureView.setImageBitmap(originBitmap);
					compressedFile = new File(picturesDir, "tijiao.jpg");
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(compressedFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						break;
					}
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
						imageUrl = compressedFile.getAbsolutePath();
					}
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					// API 19 and later can return document URIs, which need the provider-specific
					// handling.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						// 4.4及以上系统使用这个方法处理图片
						handleKitKatResult(data);
					} else {
						handleLegacyResult(data);
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		//Request permission
		requestPermissions();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_finish:
				if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
					Toast.makeText(this, "问题描述不能为空", Toast.LENGTH_LONG).show();
					return;
				} else {
					// Stays false until a post or upload callback resets it, so repeated taps send
					// nothing.
					if (canSubmit) {
						canSubmit = false;
						// An empty imageUrl means no picture was attached, so the upload is
						// skipped.
						if ("".equals(imageUrl)){
							submitMessage();
						}else {
							uploadImageToOss();
						}
					}
				}
			break;
		case R.id.iv_pic:
			showPopup();
			break;
		case R.id.item_popupwindows_camera:
			dismissPopup();
			//openCamera
			if (hasPermission) {
				openCamera();
			}else {
				Toast.makeText(this, "没有权限,请点击允许授权", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.item_popupwindows_Photo:
			dismissPopup();
			//Pick from gallery
			if (hasPermission) {
				pickImageFromGallery();
			}else {
				Toast.makeText(this, "没有权限,请点击允许授权", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.item_popupwindows_cancel:
			dismissPopup();
			break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = this.getLayoutInflater().inflate(R.layout.activity_leave_message, null);
		setContentView(rootView);

		account = getIntent().getStringExtra("Account");
		// Read as an int with -1 as default and kept as a string.
		key = getIntent().getIntExtra("Key", -1) + "";
		int isShouhou = getIntent().getIntExtra("isShouHou", 0);
		// A value of 1 selects the repair comment endpoint; anything else, including a missing
		// extra, selects the user comment endpoint.
		if (isShouhou == 1){
			apiUrl = ApiUrls.addRepairCommentUrl;
		}else {
			apiUrl = ApiUrls.addUserCommentUrl;
		}

		initViews();
		initPopupWindow();
		// The popup buttons exist only after initPopupWindow, so their listeners are attached
		// here.
		cancelButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from staying attached to the destroyed window.
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
		// Forwarding lets PermissionUtils match request code 1 and call the callback that sets
		// hasPermission.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
