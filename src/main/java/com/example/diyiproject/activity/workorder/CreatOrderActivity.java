/*
 * Collects a work-order description, phone number, real name and an optional photo, then posts
 * them as form fields, mostly Base64-encoded, to the add-work-order endpoint. A photo comes from
 * the camera (request code 1) or the gallery (request code 2). onActivityResult downsamples it to
 * about 600 pixels wide, recompresses it below roughly 80 KB, previews it and writes it to a local
 * file whose path goes into imageUrl. On submit, a local path is first uploaded to OSS; the
 * upload's success callback swaps imageUrl for the remote URL and calls submitOrder. The canSubmit
 * flag blocks repeated taps until a validation, network or upload callback sets it back to true.
 */
package com.example.diyiproject.activity.workorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.net.MyOSSClient;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.PermissionUtils;
import com.example.diyiproject.util.ActivityLifecycleUtil;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A single onClick handles every registered view, including the three buttons that live inside the
 * popup window rather than the activity layout.
 */
public class CreatOrderActivity extends AppCompatActivity implements View.OnClickListener {
	private View rootView;
	private RelativeLayout popupParent;
	private PopupWindow popupWindow = null;
	private LinearLayout popupLayout;
	private LinearLayout productLayout;

	private String account;
	private String openId;
	/**
	 * Holds one of three states: empty when no photo is chosen, a local absolute file path after
	 * capture or pick, or the uploaded URL after a successful upload; onClick tells these apart.
	 */
	private String imageUrl = "";
	private String note = "";
	/**
	 * Key of the latest OSS upload, rebuilt for each upload and compared in onClick to recognise
	 * an imageUrl that has already been uploaded.
	 */
	private String objectKey = "";

	/**
	 * photoFile is the compressed JPEG written after a capture or pick; photoDir is chosen again
	 * at the start of every onActivityResult.
	 */
	File photoFile = null;
	File photoDir = null;

	/**
	 * Both come from the intent extras "Key" and "Id" and are -1 when absent; submitOrder sends
	 * them as Base64 strings.
	 */
	private int typeKey;
	private int questionId;

	private ImageView backButton;
	private ImageView picImage;
	private ImageView phoneClearIcon;
	private ImageView nameClearIcon;
	private TextView finishText;
	private TextView productText;

	private EditText descriptionEdit;
	private EditText nameEdit;
	private EditText phoneEdit;

	private Button cancelButton;
	private Button photoButton;
	private Button cameraButton;

	private OptionsPickerView pickerView;
	private boolean canSubmit = true;

	/**
	 * Written only by the permission callback in checkPermissions and read before opening the
	 * camera or gallery.
	 */
	private boolean hasPermission = false;
	private ArrayList<String> pendingStrings = new ArrayList<String>();
	private ArrayList<Integer> pendingIds = new ArrayList<Integer>();

	/**
	 * 计算图片采样率
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// The shorter side is divided by its requested size and rounded: a 3000x4000 portrait
		// image with a 600x800 request takes the width branch, round(3000/600) = 5; a 4000x3000
		// landscape image with 600x450 takes round(3000/450) = 7.
		int height = options.outHeight;
		int width = options.outWidth;

		// Stays 1, meaning no downsampling, when the image already fits within both requested
		// sizes.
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
	 * 压缩
	 */
	public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth) {
		// Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight
		// without allocating pixels, and the second pass decodes at the chosen sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		// Keeps the source aspect ratio, multiplying before dividing in integer arithmetic: a
		// 3000-wide, 4000-tall image with reqWidth 600 gives 600 * 4000 / 3000 = 800.
		int reqHeight = reqWidth * options.outHeight / options.outWidth;

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * Reads the DATA column of the first matching row, which holds a file path; returns null when
	 * the query yields no cursor or no rows, and closes any cursor it received.
	 */
	private String getDataColumn(Uri uri, String selection) {
		String path = null;
		Cursor cursor = getContentResolver().query(uri, null, selection, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Downsamples the file at bitmapUrl, shrinks its JPEG encoding, previews the result and saves
	 * it, setting imageUrl to the saved file; a null path or an undecodable file ends with a toast
	 * and leaves imageUrl unchanged.
	 */
	private void saveCompressedPhoto(String bitmapUrl) {
		if (bitmapUrl != null) {
			Bitmap bitmap = decodeSampledBitmap(bitmapUrl, 600);
			if (bitmap == null) {
				Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
				return;
			}

			// 压缩图片
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

			// The size check uses whole kilobytes, so 80.9 KB passes. Because quality drops after
			// each compress, the first pass re-encodes at 100 again, then 90, 80 and so on; the
			// accepted buffer was therefore made at ten above the final value of quality.
			while (baos.toByteArray().length / 1024 > 80) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				quality -= 10;
			}

			// Decoding the compressed bytes back lets the preview show the image as it will
			// actually be submitted.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					baos.toByteArray());
			Bitmap bitmap2 = BitmapFactory
					.decodeStream(inputStream, null, null);

			picImage.setImageBitmap(bitmap2);

			// A fixed file name means each new photo overwrites the previous one.
			photoFile = new File(photoDir, "tijiao.jpg");
			FileOutputStream stream0 = null;
			try {
				stream0 = new FileOutputStream(photoFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}

			// imageUrl changes only if writing succeeds, so a failed write keeps whatever photo
			// was chosen before.
			if (bitmap2.compress(CompressFormat.JPEG, 100, stream0)) {
				imageUrl = photoFile.getAbsolutePath();
			}
		} else {
			Toast.makeText(this, "failed to get image", Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void handleImageOnKitKat(Intent data) {
		String imagePath = null;
		Uri uri = data.getData();
		// Document URIs from the system picker are resolved by provider authority; all other URIs
		// are handled by getPathFromIntent.
		if (DocumentsContract.isDocumentUri(this, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri
					.getAuthority())) {
				// Media document ids have the form type:id, and the part after the colon is the
				// row id in the MediaStore images table.
				String id = docId.split(":")[1];
				String selection = MediaStore.Images.Media._ID + "=" + id;
				imagePath = getDataColumn(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
			} else if ("com.android.providers.downloads.documents"
					.equals(uri.getAuthority())) {
				// Numeric download document ids are parsed as a long and appended to the public
				// downloads URI. Ids with a "raw:" prefix carry the file path directly.
				if (docId.startsWith("raw:")) {
					imagePath = docId.substring(4);
				} else {
					try {
						Uri contentUri = ContentUris.withAppendedId(Uri
								.parse("content://downloads/public_downloads"), Long
								.valueOf(docId));
						imagePath = getDataColumn(contentUri, null);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if ("content".equalsIgnoreCase(uri.getScheme())) {
				imagePath = getDataColumn(uri, null);
			} else if ("file".equalsIgnoreCase(uri.getScheme())) {
				imagePath = uri.getPath();
			}
			saveCompressedPhoto(imagePath);
		} else {
			saveCompressedPhoto(getPathFromIntent(this, data));
		}
	}

	/**
	 * Before API 19 the returned URI is queried as a plain content URI.
	 */
	private void handleImageBeforeKitKat(Intent data) {
		Uri uri = data.getData();
		String imagePath = getDataColumn(uri, null);
		saveCompressedPhoto(imagePath);
	}

	/**
	 * Must run after initViews and initPopupWindow, because it dereferences views that both of
	 * them look up.
	 */
	private void initListeners() {
		// 点击事件监听
		finishText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		picImage.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		nameClearIcon.setOnClickListener(this);
		phoneClearIcon.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each clear icon is shown only while its field has text, and clicking it empties
				// that field through onClick.
				if (s.toString().length() > 0) {
					phoneClearIcon.setVisibility(View.VISIBLE);
				} else {
					phoneClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					nameClearIcon.setVisibility(View.VISIBLE);
				} else {
					nameClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/*
	 * 初始化布局
	 */
	private void initViews() {
		// productText shows the "Account" extra, so onCreate has to read that extra before calling
		// this.
		productLayout = (LinearLayout) this
				.findViewById(R.id.ll_product);
		productText = (TextView) this.findViewById(R.id.tv_product);
		finishText = (TextView) this.findViewById(R.id.tv_finish);
		productText.setText(account);

		backButton = (ImageView) this.findViewById(R.id.btn_back);
		picImage = (ImageView) this.findViewById(R.id.iv_pic);
		descriptionEdit = (EditText) this.findViewById(R.id.editText_content);
		nameEdit = (EditText) this.findViewById(R.id.ed_name);
		phoneEdit = (EditText) this.findViewById(R.id.ed_phone);
		nameClearIcon = (ImageView) this.findViewById(R.id.iv_name);
		phoneClearIcon = (ImageView) this.findViewById(R.id.iv_phone);
	}

	/**
	 * Every message first clears imageUrl and resets the preview to the placeholder, so a failed
	 * validation also discards the chosen photo; codes 1000, 1001 and 1002 then name the empty
	 * description, phone or name field.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			imageUrl = "";
			picImage.setImageDrawable(getResources().getDrawable(
					R.drawable.add_image));
			switch (msg.what) {
			case 1000:
				Toast.makeText(CreatOrderActivity.this, "问题内容不能为空", Toast.LENGTH_SHORT).show();
				break;

			case 1001:
				Toast.makeText(CreatOrderActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;

			case 1002:
				Toast.makeText(CreatOrderActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Fields are checked in the order description, phone, name; the first empty one re-enables
	 * submission and reports through messageHandler without any request being sent.
	 */
	private void submitOrder() {
		if (descriptionEdit.getText().toString().equals("")) {
			canSubmit = true;
			messageHandler.sendEmptyMessage(1000);
		} else if (phoneEdit.getText().toString().equals("")) {
			canSubmit = true;
			messageHandler.sendEmptyMessage(1001);
		} else if (nameEdit.getText().toString().equals("")) {
			canSubmit = true;
			messageHandler.sendEmptyMessage(1002);
		} else {
			// Every value except OpenId is Base64-encoded, and UserName is read from the
			// preference "login_name".
			Map<String, String> params = new HashMap<String, String>();

			params.put("OpenId", openId);
			params.put("Description", FormatUtils.encodeBase64(descriptionEdit
					.getText().toString()));
			params.put("Phone", FormatUtils.encodeBase64(phoneEdit.getText()
					.toString()));
			params.put("RealName",
					FormatUtils.encodeBase64(nameEdit.getText().toString()));
			params.put("TypeId", FormatUtils.encodeBase64(typeKey + ""));
			params.put("UserName", FormatUtils.encodeBase64(SharedPrefsHelper.getString2(this, "login_name", "")));
			// When reached from onClick or the upload callback, imageUrl is either empty or the
			// remote URL, never a local path.
			params.put("ImageUrl", FormatUtils.encodeBase64(imageUrl));
			params.put("QuestionId", FormatUtils.encodeBase64("" + questionId));

			VolleyRequestManager.postString(
				ApiUrls.addWorkOrderUrl,
				"CreatOrderActivity",
				true,
				params,
				new StringRequestListener() {
					@Override
					public void requestSuccess(String result) {
						ParsedResponse response = ResponseParser
							.parseMessage(result);
						String state = response.getCode();
						String message = response.getData();
						// Success needs both the code "OK" and the exact success message;
						// ClientWorkOrderActivity is started before finishAll, which closes the
						// activities registered with ActivityLifecycleUtil, including this one.
						if ("OK".equals(state)) {
							if ("操作成功".equals(message)) {
								Toast.makeText(
									CreatOrderActivity.this,
									"提交成功", Toast.LENGTH_SHORT).show();
								ActivityNavigator.startActivity(
									CreatOrderActivity.this,
									ClientWorkOrderActivity.class);
								ActivityLifecycleUtil.finishAll();
							} else {
								Toast.makeText(CreatOrderActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} else {
							// A code other than "OK" is turned into a message by ErrorToast.
							ErrorToast.showErrorToast(state, CreatOrderActivity.this);
						}
						canSubmit = true;
					}

					@Override
					public void requestError(VolleyError error) {
						canSubmit = true;
						Toast.makeText(
							CreatOrderActivity.this,
							"网络错误，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
		}
	}

	/**
	 * Builds the photo-source popup and looks up its camera, gallery and cancel buttons, which is
	 * why it has to run before initListeners.
	 */
	private void initPopupWindow() {
		popupWindow = new PopupWindow(this);
		View contentView = getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with focusable and outside-touchable lets a touch outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);

		popupParent = (RelativeLayout) contentView.findViewById(R.id.parent);
		cameraButton = (Button) contentView
				.findViewById(R.id.item_popupwindows_camera);
		photoButton = (Button) contentView
				.findViewById(R.id.item_popupwindows_Photo);
		cancelButton = (Button) contentView
				.findViewById(R.id.item_popupwindows_cancel);
	}

	private void dismissPopupWindow() {
		// The animation is cleared so that the next showPopupWindow plays the slide-in again.
		popupWindow.dismiss();
		popupLayout.clearAnimation();
	}

	private void showPopupWindow() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in);
		popupLayout.startAnimation(animation);
		// rootView, inflated in onCreate, is the anchor, and the popup sits at the bottom of the
		// screen.
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}

	private String getTempImagePath() {
		File file = null;
		// Uses the same storage choice as onActivityResult, and the fixed name lets the camera
		// output and the later decode share one path.
		if (Environment.getExternalStorageState().equals("mounted")) {
			file = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else if (this != null) {
			file = this.getFilesDir();
		}

		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsoluteFile() + File.separator
				+ "wwwwww.jpg";
	}

	/**
	 * 上传图片
	 * 
	 */
	private void uploadImage() {
		// Builds a key of the form year-month folder / current millis + five distinct digits +
		// .jpg and uploads the local file at imageUrl to the fixed bucket.
		String dateMonth = DateFormatter.formatYearMonth(new Date(System
				.currentTimeMillis()));

		CreatOrderActivity.this.objectKey = dateMonth
			+ "/"
			+ System.currentTimeMillis()
			+ generateRandomSuffix() + ".jpg";

		PutObjectRequest request = new PutObjectRequest(
				"diyi-workorder",
				CreatOrderActivity.this.objectKey,
				imageUrl);

		// The shared client is initialised before each use of MyOSSClient.oss.
		MyOSSClient.init(this);
		MyOSSClient.oss.asyncPutObject(request,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onFailure(final PutObjectRequest request, ClientException clientException,
							ServiceException serviceException) {
						// On failure only submission is re-enabled; imageUrl is still the local
						// path, so the next tap uploads again.
						canSubmit = true;
						if (clientException != null) {
							clientException.printStackTrace();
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
						// Only status 200 replaces imageUrl with the remote URL built from
						// objectKey, which onClick then recognises so that a resubmit skips the
						// upload.
						if (result.getStatusCode() == 200) {
							CreatOrderActivity.this.imageUrl = "http://uploads.example/"
									+ objectKey;

							submitOrder();
						}
						canSubmit = true;
					}
				});
	}

	private String generateRandomSuffix() {
		Random random = new Random();

		Set<Integer> set = new HashSet<Integer>();
		// The set only grows on a new digit, so the loop stops after five distinct values between
		// 0 and 9; the suffix is always five characters with no repeated digit.
		while (set.size() < 5) {
			set.add(random.nextInt(10));
		}

		StringBuffer sbf = new StringBuffer();
		for (Integer i : set) {
			sbf.append("" + i);
		}
		return sbf.toString();
	}

	/**
	 * Returns the queried path for content URIs, the raw path for file URIs and an empty string
	 * for any other scheme.
	 */
	public String getPathFromIntent(Context context, Intent intent) {
		Uri uri = intent.getData();
		intent.getType();
		String result = "";

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			result = getDataColumn(uri, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			result = uri.getPath();
		}
		return result;
	}

	/**
	 * 打开摄像头
	 */
	public void openCamera() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera app writes the full-size image to the temp path, which the request-code-1
		// branch of onActivityResult decodes again.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(getTempImagePath())));

		startActivityForResult(cameraIntent,
				1);
	}

	/**
	 * 检查权限
	 */
	public void checkPermissions() {
		// Asks for camera and storage access under request code 1; the outcome only sets
		// hasPermission for later checks.
		PermissionUtils.requestPermissions(this, 1, new String[] { Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new PermissionUtils.PermissionCallback() {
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// photoDir is resolved here on every result, so both branches below have a directory to
		// write to.
		if (Environment.getExternalStorageState().equals("mounted")) {
			photoDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else if (this != null) {
			photoDir = this.getFilesDir();
		}

		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Same pipeline as saveCompressedPhoto, except that the preview shows the
				// downsampled bitmap while the file receives the recompressed copy.
				Bitmap bitmap = decodeSampledBitmap(getTempImagePath(), 600);

				// 压缩图片
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int quality = 100;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

				while (baos.toByteArray().length / 1024 > 80) {
					baos.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					quality -= 10;
				}

				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						baos.toByteArray());
				Bitmap bitmap2 = BitmapFactory.decodeStream(inputStream, null, null);

				picImage.setImageBitmap(bitmap);

				photoFile = new File(photoDir, "tijiao.jpg");
				FileOutputStream stream0 = null;
				try {
					stream0 = new FileOutputStream(photoFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// A file that can't be opened leaves the branch with imageUrl unchanged.
					break;
				}

				if (bitmap2.compress(CompressFormat.JPEG, 100, stream0)) {
					imageUrl = photoFile.getAbsolutePath();
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// API 19 and later go through the document-URI branch, and older versions take the
				// handler below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上系统使用这个方法处理图片
					handleImageOnKitKat(data);
				} else {
					handleImageBeforeKitKat(data);
				}
			}
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// A permission request goes out before any click is handled, whichever view was clicked.
		checkPermissions();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_finish:
			if (canSubmit) {
				// Cleared before any work starts, so further taps are ignored until a callback or
				// a validation failure sets it back to true.
				canSubmit = false;
				// An empty imageUrl means no photo was chosen, and an already uploaded URL needs no
				// new upload, so the order is posted directly. Otherwise the local file is uploaded
				// first, and submitOrder runs from the upload callback.
				if ("".equals(imageUrl)
						|| imageUrl.equals("http://uploads.example/" + objectKey)) {
					submitOrder();
				} else {
					uploadImage();
				}
			}
			break;
		case R.id.ll_product:
			pickerView.show();
			break;
		case R.id.iv_phone:
			phoneEdit.setText("");
			break;
		case R.id.iv_name:
			nameEdit.setText("");
			break;
		case R.id.iv_pic:
			showPopupWindow();
			break;
		case R.id.item_popupwindows_camera:
			// The popup is dismissed before the camera or gallery is opened or the permission
			// toast is shown.
			dismissPopupWindow();
			if (hasPermission) {
				openCamera();
			} else {
				Toast.makeText(this, "没有权限,请点击允许授权", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.item_popupwindows_Photo:
			dismissPopupWindow();
			if (hasPermission) {
				openGallery();
			} else {
				Toast.makeText(this, "没有权限,请点击允许授权", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.item_popupwindows_cancel:
			dismissPopupWindow();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is inflated by hand and kept so that showPopupWindow can anchor to it.
		rootView = getLayoutInflater().inflate(
				R.layout.activity_creat_order, null);
		setContentView(rootView);

		// Extras are read before initViews, which displays account, and OpenId comes from the
		// preference "login_userinfo".
		account = getIntent().getStringExtra("Account");
		openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		typeKey = getIntent().getIntExtra("Key", -1);
		questionId = getIntent().getIntExtra("Id", -1);

		initViews();
		initPopupWindow();
		initListeners();

		// Registration lets finishAll close this screen after a successful submission; onDestroy
		// removes it again.
		ActivityLifecycleUtil.addActivity(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLifecycleUtil.removeActivity(this);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards grant results to PermissionUtils, matching the request that checkPermissions
		// makes with request code 1.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
