/*
 * Shows one image, loaded by Glide from the URL extra, with buttons to zoom in or out, rotate by
 * 90 degrees and close; tapping the image also closes. Zoom steps rebuild a scaled copy from
 * originalBitmap using the running factors scaleX and scaleY, so each step scales the same source
 * rather than the last result. Rotation takes whatever bitmap is displayed, rotates it and stores
 * it as the new originalBitmap. onTouch handles drag and pinch by applying changes to a snapshot
 * matrix and then calling setImageMatrix.
 */
package com.example.diyiproject.activity.workorder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.diyiproject.R;

public class MyPictureShowActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	private ImageView imageView;
	private Button zoomInButton, zoomOutButton, rotateButton, backButton;
	private String imageUrl;
	/**
	 * matrix is the live transform. savedMatrix is snapshotted at gesture start, so each move
	 * applies its delta to the start state instead of piling up.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * NONE, DRAG or ZOOM; set on finger down and reset on any finger up.
	 */
	int touchMode = NONE;

	// Remember some things for zooming
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing when the second finger landed, the denominator of the pinch scale.
	 */
	float savedDistance;

	private Bitmap originalBitmap;
	private Bitmap scaledBitmap;
	/**
	 * Running zoom factors applied to originalBitmap; they start at 1.
	 */
	private float scaleX = 1;
	private float scaleY = 1;

	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(MotionEvent event) {
		// Straight-line distance between pointers 0 and 1, for example dx 30 and dy 40 give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		float space = (float) Math.sqrt(x * x + y * y);
		return space;
	}

	/**
	 * Take Bitmap and angle by which to rotate the bitmap as arguments.
	 * Returns a master Bitmap rotated by the angle.
	 */
	public static Bitmap rotateBitmap( int angle,  Bitmap originalBitmap) {
		Matrix matrix = new Matrix();
		// createBitmap with this matrix and filtering returns a new bitmap; for 90 degrees its
		// width and height are swapped.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
				originalBitmap.getHeight(), matrix, true);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void calculateMidPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers, used as the pinch pivot.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void loadUrlFromIntent() {
		imageUrl = getIntent().getExtras().getString("URL");
	}

	private void zoomOut() {
		// Grabs the displayed bitmap on first use, and does nothing while the view has no
		// BitmapDrawable.
		if (originalBitmap == null) {
			if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
				return;
			}
			originalBitmap = ((BitmapDrawable) (imageView.getDrawable())).getBitmap();
		}
		int scaledWidth = originalBitmap.getWidth();
		int scaledHeight = originalBitmap.getHeight();

		// 0.8 is the inverse of 1.25, so one step out undoes one step in: two steps in give
		// 1.5625, and one step out gives 1.25.
		scaleX *= 0.8;
		scaleY *= 0.8;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);

		scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, scaledWidth, scaledHeight, matrix, true);
		imageView.setImageBitmap(scaledBitmap);
	}


	private void zoomIn() {
		try {
			if (originalBitmap == null) {
				originalBitmap = ((BitmapDrawable) (imageView.getDrawable())).getBitmap();
			}
			int scaledWidth = originalBitmap.getWidth();
			int scaledHeight = originalBitmap.getHeight();

			scaleX *= 1.25;
			scaleY *= 1.25;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);

			scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, scaledWidth, scaledHeight, matrix, true);
			imageView.setImageBitmap(scaledBitmap);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			scaleX /= 1.25;
			scaleY /= 1.25;
		}
	}

	public void loadImage(){
		// asBitmap makes the view hold a BitmapDrawable, which the zoom and rotate code cast to.
		Glide.with(this).load(imageUrl).asBitmap().error(R.drawable.pic_error).into(imageView);
	}

	public void findViews(){
		imageView = (ImageView) findViewById(R.id.imageView);
		rotateButton = (Button) findViewById(R.id.rotale);
		zoomInButton = (Button) findViewById(R.id.zoom_in);
		zoomOutButton = (Button) findViewById(R.id.zoom_out);
		backButton = (Button) findViewById(R.id.go_back);
	}

	public void setListeners(){
		zoomInButton.setOnClickListener(this);
		zoomOutButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zoom_in:
				zoomIn();
				break;
			case R.id.zoom_out:
				zoomOut();
				break;
			case R.id.rotale:
				// The displayed bitmap, possibly a zoomed copy, becomes the new source for later
				// zoom steps.
				originalBitmap = ((BitmapDrawable) (imageView.getDrawable())).getBitmap();
				originalBitmap = rotateBitmap(90, originalBitmap);
				imageView.setImageBitmap(originalBitmap);
				break;
			case R.id.go_back:
				finish();
				break;
			case R.id.imageView:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_picture_show);
		loadUrlFromIntent();
		findViews();
		setListeners();
		loadImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch( View v,  MotionEvent event) {
		ImageView view = (ImageView) v;

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// First finger: snapshot the transform, remember where it touched and start
				// dragging.
				savedMatrix.set(matrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				savedDistance = spacing(event);
				Log.d("Touch", "oldDist=" + savedDistance);
				// Pinching starts only when the fingers are more than 10 px apart, which avoids a
				// huge scale from a near-zero denominator.
				if (savedDistance > 10f) {
					savedMatrix.set(matrix);
					calculateMidPoint(midPoint, event);
					touchMode = ZOOM;
					Log.d("Touch", "mode=ZOOM");
				}
				break;
			case MotionEvent.ACTION_MOVE:

				if (touchMode == DRAG) {
					matrix.set(savedMatrix);
					// The offset from the first touch is applied to the snapshot, so the image
					// follows the finger.
					matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);

				} else if (touchMode == ZOOM) {
					float newDist = spacing(event);
					Log.d("Touch", "newDist=" + newDist);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Ratio of current to initial spacing, for example 100 to 150 px gives
						// 1.5, applied around the initial midpoint.
						float scale = newDist / savedDistance;
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = NONE;
				break;
		}
		// The matrix is applied after every event, and returning true consumes the event so the
		// rest of the gesture keeps arriving.
		view.setImageMatrix(matrix);
		return true;
	}
}
