/*
 * Loads the image whose path arrives in the intent, decoded at a size bounded by the screen, and
 * lets the user rotate and crop it before returning the saved file's path. onCreate reads the path
 * and screen size, then setupImageView decodes the file and hands the bitmap to a new CropImage
 * bound to the view and to handler. Confirming saves the crop and returns its path under the same
 * extra key with RESULT_OK, while cancel and back finish without setting a result.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.CropImage;
import com.dorritec.hrvv.views.CropImageView;
import com.dorritec.hrvv.views.TitleView;

public class CropImageActivity extends AbstractActivity implements View.OnClickListener {

	private static final String TAG = "CropImageActivity";
	/**
	 * Message codes for the handler passed to CropImage.
	 */
	public static final int SHOW_PROGRESS = 2000;
	public static final int REMOVE_PROGRESS = 2001;
	private int screenWidth;
	private int screenHeight;
	private String uriPath;
	private Bitmap bitmap;

	private CropImageView imageAvator;
	private Button buttonCancel, buttonAffirm;
	private CropImage cropImage;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:

				break;
			case REMOVE_PROGRESS:

				break;

			default:
				break;
			}
		};
	};

	public CropImageActivity() {
		super(R.layout.activity_crop_image);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		uriPath = getIntent().getStringExtra("hrvv.action.to.crop.image.path");
		super.onCreate(savedInstanceState);
		// Screen size must be known before setupImageView, which uses it as the decode bound.
		getWindowWidth();
		setupImageView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			// The bitmap is recycled when the screen goes away; while it is only stopped, the view
			// and the cropper still show it.
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void initComponents() {
		TitleView titleView = findView(R.id.activity_view_title);
		titleView.setTitleText(R.string.crop_image);
		titleView.setFinishVisible(true);
		titleView.setFinishImage(R.drawable.image_rotation);
		titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {

			public void onFinish(View v) {
				// The title's finish button, given a rotation image, turns the image 90 degrees
				// per tap.
				cropImage.startRotate(90);
			}
			
			public void onBack(View v) {
				CropImageActivity.this.finish();
			}
		});

		
		
		imageAvator = findView(R.id.activity_crop_image_view_avator);
		buttonCancel = findView(R.id.activity_crop_image_button_cancel);
		buttonAffirm = findView(R.id.activity_crop_image_button_affirm);
		buttonCancel.setOnClickListener(this);
		buttonAffirm.setOnClickListener(this);
	}

	private void setupImageView() {
		// A null bitmap, from a missing file or a decode failure, shows a toast and closes the
		// screen.
		bitmap = getBitmap(uriPath, screenWidth, screenHeight);

		if (bitmap == null) {
			UIUtils.showShortMessage(this, R.string.toast_picture_no_find);
			finish();
		} else {
			resetImageView(bitmap);
		}
	}

	private void resetImageView(Bitmap b) {
		imageAvator.clear();
		imageAvator.setImageBitmap(b);
		imageAvator.setImageBitmapResetBase(b, true);
		// A new CropImage is made each time a bitmap is set, bound to the view and the handler.
		cropImage = new CropImage(this, imageAvator, handler);
		cropImage.crop(b);
	}

	private Bitmap getBitmap(String path, int w, int h) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the size into opts, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			int srcWidth = opts.outWidth;// 获取图片的原始宽度
			int srcHeight = opts.outHeight;// 获取图片原始高度
			int desWidth = 0;
			int desHeight = 0;
			double ratio = 0.0;
			// 缩放到指定的大小
			if (srcWidth >= w && srcHeight >= h) {
				if (srcWidth > srcHeight) {
					desWidth = w;
					ratio = (double) srcWidth / desWidth;
					desHeight = (int) (srcHeight / ratio);
				} else {
					desHeight = h;
					ratio = (double) srcHeight / desHeight;
					desWidth = (int) (srcWidth / ratio);
				}
			} else {
				desHeight = srcHeight;
				desWidth = srcWidth;
			}
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// A ratio of 3.125 gives inSampleSize 4, about 750x1000, while a smaller image keeps
			// ratio 0 and decodes at full size; decodeFile fills in outWidth and outHeight itself,
			// so only inSampleSize sets the result size.
			newOpts.inSampleSize = (int) ratio + 1;
			newOpts.inJustDecodeBounds = false;
			newOpts.outHeight = desHeight;
			newOpts.outWidth = desWidth;
			bitmap = BitmapFactory.decodeFile(path, newOpts);
		} catch (Throwable e) {
			// Any Throwable, including running out of memory, is logged and null is returned.
			Logger.e(TAG, "Error to get Bitmap", e);
		}
		return bitmap;
	}

	private void getWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_crop_image_button_cancel:
			finish();
			break;
		case R.id.activity_crop_image_button_affirm: {
			// saveToLocal writes cropAndSave's output, and the returned path is sent back under
			// the same key the input path used.
			String path = cropImage.saveToLocal(cropImage.cropAndSave());
			Logger.i(TAG, "path: " + path);
			Intent intent = new Intent();
			intent.putExtra("hrvv.action.to.crop.image.path", path);
			setResult(RESULT_OK, intent);
			finish();
		}
			break;

		default:
			break;
		}
	}
}
