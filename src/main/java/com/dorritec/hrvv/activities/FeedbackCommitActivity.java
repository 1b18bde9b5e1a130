/*
 * Lets the user write a feedback title, keywords and content, optionally attach a picture, and
 * submit them. submitFeedback validates the text, then either hands everything to
 * SendPictureService and closes at once, or, with no picture, saves a draft in
 * ConfigurationManager and sends a JSON request through LocalSearchEngine. The listener registered
 * in onResume reacts to that request: on success it clears the draft and finishes with RESULT_OK.
 * On failure the draft stays, so the next onCreate refills the form and shows the send-fail
 * notice. The path field drives the picture flow: the add-picture view opens a chooser when it is
 * empty and the viewer when it is set.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.SimpleAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.SendPictureService;
import com.dorritec.hrvv.engines.FeedBackSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.MenuItem;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.SelectPictureChoose;
import com.dorritec.hrvv.views.ShowListDialog;
import com.dorritec.hrvv.views.TakePictureChoose;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 意见反馈提交页面 */
public class FeedbackCommitActivity extends AbstractActivity {

	private static final String TAG = "FeedbackActivity";

	/**
	 * Request codes handed to startActivityForResult or the choosers and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_SELECT_PICTURE = 12;
	private static final int REQUEST_TAKE_PICTURE = 13;
	private static final int REQUEST_PICTURE_FINISH = 14;
	private static final int REQUEST_SHOW_PICTURE = 15;

	private ImageView imageAddPicture;
	private ImageView imageClose;
	private EditText inputTitle;
	private EditText inputKeywords;
	private EditText inputContent;
	private View errorText;

	/**
	 * Snapshot of the inputs taken by submitFeedback; combinationMap and setPreference read these
	 * fields, so they must be filled first.
	 */
	private String title;
	private String keywords;
	private String content;
	/**
	 * Path of the attached picture; null or empty means none, which decides both the tap behaviour
	 * of the add-picture view and which submit route is taken.
	 */
	private String path;

	/**
	 * File the camera is asked to write into; it is saved in the instance state so the result can
	 * still be read after a recreation.
	 */
	private File takePicturePath;

	/**
	 * Kept so onPause unregisters exactly the instance that onResume registered.
	 */
	private SearchManagerListener listener;

	/**
	 * Progress dialog for the picture-less submit; both listener callbacks dismiss it.
	 */
	private Dialog dialog;

	public FeedbackCommitActivity() {
		super(R.layout.activity_feedback_commit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target saved by onSaveInstanceState, which the REQUEST_TAKE_PICTURE
		// branch of onActivityResult dereferences.
		if (savedInstanceState != null) {
			takePicturePath = (File) savedInstanceState.getSerializable("takePicturePath");
		}

		// A stored draft title means an earlier picture-less submit never reached the success
		// branch that clears it, so the send-fail notice is shown and the draft reloaded.
		String title = ConfigurationManager.instance().getString("hrvv.prefs.feedback.title");
		if (!StringUtils.isNullOrEmpty((title))) {
			errorText.setVisibility(View.VISIBLE);
			setupData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is registered on every resume and let go of again when the screen pauses.
		setupListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the same listener object, so repeated resume/pause cycles do not pile up
		// listeners.
		LocalSearchEngine.instance().unregisterListener(listener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("takePicturePath", takePicturePath);
	}

	private void setupListener() {
		// The new listener is assigned to the field in the same expression that registers it, so
		// onPause can unregister it later.
		LocalSearchEngine.instance().registerListener(listener = new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object object) {
				// Dismissing the dialog, showing toasts and finishing all touch the UI, so the
				// work is posted to the main thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// A result of any other type only dismisses the dialog and is otherwise
						// ignored.
						if (object instanceof Result) {
							Result result = (Result) object;
							// Code 0 is success: the draft is removed and the caller gets
							// RESULT_OK. Any other code shows the server's info text and keeps the
							// draft.
							if (result.code == 0) {
								UIUtils.showShortMessage(getApplicationContext(), R.string.feedback_toast_success);
								removePreference();
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								UIUtils.showShortMessage(getApplicationContext(), result.info);
							}
						}
					}
				});
			}

			@Override
			public void onFinished(long token) {
			}

			@Override
			public void onErrored() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// A network error keeps the stored draft, so it comes back on the next
						// launch.
						UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);
					}
				});

			}
		});
	}

	/**
	 * Reads the four draft keys written by setPreference. The picture path is restored and
	 * previewed only when non-empty, so an empty draft path keeps the add-picture image.
	 */
	private void setupData() {
		String title = ConfigurationManager.instance().getString("hrvv.prefs.feedback.title");
		String keywords = ConfigurationManager.instance().getString("hrvv.prefs.feedback.keywords");
		String content = ConfigurationManager.instance().getString("hrvv.prefs.feedback.content");
		String path = ConfigurationManager.instance().getString("hrvv.prefs.feedback.path");

		inputTitle.setText(title);
		inputKeywords.setText(keywords);
		inputContent.setText(content);
		if (!StringUtils.isNullOrEmpty((path))) {
			this.path = path;
			handlePicture(path);
		}
	}

	@Override
	protected void initComponents() {
		imageAddPicture = findView(R.id.activity_feedback_image_add_picture);
		imageAddPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no picture, a tap offers gallery or camera. With one, a tap opens the
				// viewer, which can report a deletion back.
				if (StringUtils.isNullOrEmpty(path)) {
					showListDialog();
				} else {
					showPicture();
				}
			}
		});

		errorText = findView(R.id.activity_feedback_text_sendfail);

		imageClose = findView(R.id.activity_feedback_image_close);
		imageClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorText.setVisibility(View.GONE);
			}
		});

		inputTitle = findView(R.id.activity_feedback_edit_title);
		inputKeywords = findView(R.id.activity_feedback_edit_tag);
		inputContent = findView(R.id.activity_feedback_edit_content);
		// Only the Enter release submits and is consumed; the Enter press and all other keys
		// return false and reach the field.
		inputContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					submitFeedback();
					handled = true;
				}
				return handled;
			}
		});

		Button buttonSubmit = findView(R.id.activity_feedback_button_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	/**
	 * 
	 * 显示图片
	 */
	private void showPicture() {
		Intent intent = new Intent(this, ShowPictureActivity.class);
		intent.putExtra("hrvv.action.to.show.image.path", path);
		startActivityForResult(intent, REQUEST_SHOW_PICTURE);
	}

	/**
	 * 弹出Dialog，选择图片获取方法
	 */
	private void showListDialog() {
		// Menu rows come from R.array.add_photo. onItemClick maps row 0 to the gallery and row 1
		// to the camera, so that array's order matters.
		ShowListDialog dialog = new ShowListDialog();
		List<String> texts = Arrays.asList(getResources().getStringArray(R.array.add_photo));
		List<MenuItem> items = new ArrayList<MenuItem>();
		for (String text : texts) {
			MenuItem item = new MenuItem();
			item.label = text;
			items.add(item);
		}
		dialog.setTitle(getString(R.string.user_add_picture));
		dialog.setAdapter(new SimpleAdapter(this, items));
		dialog.setOnListItemClickListener(new ShowListDialog.OnListItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (position == 0) {
					selectPicture();
				} else if (position == 1) {
					takePicture();
				}
			}
		});
		dialog.show(getSupportFragmentManager());
	}

	/**
	 * 选择图片
	 */
	private void selectPicture() {
		SelectPictureChoose choose = new SelectPictureChoose();
		choose.choose(this, REQUEST_SELECT_PICTURE, null);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePicture() {
		TakePictureChoose choose = new TakePictureChoose();
		Bundle bundle = new Bundle();
		// A new millisecond-stamped .jpg file is chosen per shot and stored in the field before
		// launching, because onActivityResult reads it from there.
		takePicturePath = SystemUtils.getImagePath(System.currentTimeMillis() + ".jpg");
		// EXTRA_OUTPUT tells the camera app to write the full image into that file.
		bundle.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePicturePath));
		choose.choose(this, REQUEST_TAKE_PICTURE, bundle);
	}

	/**
	 * 提交反馈
	 */
	private void submitFeedback() {
		// Checks run in order and only the first failure is reported. For example, a one-character
		// title fails the 2–25 length check, and 9 characters of content fail the minimum of 10.
		title = inputTitle.getText().toString();
		keywords = inputKeywords.getText().toString();
		content = inputContent.getText().toString();

		if (StringUtils.isNullOrEmpty(title, true)) {
			UIUtils.showShortMessage(this, R.string.feedback_toast_title_empty);
		} else if (StringUtils.isNullOrEmpty(content, true)) {
			UIUtils.showShortMessage(this, R.string.feedback_toast_content_empty);
		} else if (StringUtils.getStringLength(title) < 2
				|| StringUtils.getStringLength(title) > 25) {
			UIUtils.showShortMessage(this, R.string.feedback_toast_title_less);
		} else if (StringUtils.getStringLength(keywords) > 10) {
			UIUtils.showShortMessage(this, R.string.feedback_toast_keys_less);
		} else if (StringUtils.getStringLength(content) < 10) {
			UIUtils.showShortMessage(this, R.string.feedback_toast_content_less);
		} else {
			// Without a data connection nothing is sent or stored; only a toast is shown.
			if (NetworkManager.instance().isDataUp()) {
				if (!StringUtils.isNullOrEmpty(path)) {
					// The picture route passes the raw, unencoded fields to the service and
					// finishes immediately. No draft is saved and no result is awaited.
					Intent intent = new Intent(this, SendPictureService.class);
					intent.putExtra("title", title);
					intent.putExtra("keywords", keywords);
					intent.putExtra("content", content);
					intent.putExtra("path", path);
					startService(intent);
					UIUtils.showShortMessage(this, R.string.feedback_toast_loading);
					finish();
				} else {
					// The draft is saved before the request is sent, so an error or non-zero code
					// leaves it for restoration.
					dialog = HrvvProgressDialog.create(this);
					dialog.show();
					setPreference();
					LocalSearchEngine.instance()
							.performSearch(new FeedBackSearchPerformer(JsonUtils.toJson(combinationMap())));
				}
			} else {
				UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
			}
		}
	}

	/**
	 * @return 拼装键值对
	 */
	private Map<String, String> combinationMap() {
		// IDs are stored longs turned into strings, for example 42 becomes "42". The text fields
		// are URL-encoded as UTF-8, so "a b" is sent as "a+b" inside the JSON.
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", String.valueOf(ConfigurationManager.instance().getLong(
				"hrvv.prefs.userid")));
		map.put("companyId",
				String.valueOf(ConfigurationManager.instance().getLong("hrvv.prefs.companyid")));
		try {
			map.put("title", URLEncoder.encode(title, "utf-8"));
			map.put("keywords", URLEncoder.encode(keywords, "utf-8"));
			map.put("content", URLEncoder.encode(content, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Writes the draft under the same four keys that onCreate checks and setupData and
	 * removePreference use.
	 */
	public void setPreference() {
		ConfigurationManager.instance().setString("hrvv.prefs.feedback.title", title);
		ConfigurationManager.instance().setString("hrvv.prefs.feedback.keywords", keywords);
		ConfigurationManager.instance().setString("hrvv.prefs.feedback.content", content);
		ConfigurationManager.instance().setString("hrvv.prefs.feedback.path", path);
	}

	/**
	 * Clears the draft; after this, onCreate finds no title and shows a blank form.
	 */
	public void removePreference() {
		ConfigurationManager.instance().remove("hrvv.prefs.feedback.title");
		ConfigurationManager.instance().remove("hrvv.prefs.feedback.keywords");
		ConfigurationManager.instance().remove("hrvv.prefs.feedback.content");
		ConfigurationManager.instance().remove("hrvv.prefs.feedback.path");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SELECT_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick is resolved to a file path by getImagePath, which can return an
				// empty path.
				path = getImagePath(data);
				handlePicture(path);
			}
			break;
		case REQUEST_TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// takePicturePath is set in takePicture and kept across a recreation while the
				// camera was open.
				path = takePicturePath.getAbsolutePath();
				handlePicture(path);
			}
			break;
		case REQUEST_SHOW_PICTURE:
			// The viewer reports through a boolean extra whether the picture was deleted; true
			// detaches it here.
			boolean deleted = data.getBooleanExtra("hrvv.action.to.back.to.feedback", false);
			if (deleted) {
				deletePicture();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 删除图片资源，并初始化图片
	 */
	private void deletePicture() {
		// Emptying the path makes the next tap open the chooser again, and the picture-less submit
		// route is used.
		path = "";
		disablePicture();
	}

	/**
	 * 初始化图片
	 */
	private void disablePicture() {
		// Puts the default add-picture drawable back in place of the preview.
		imageAddPicture.setImageDrawable(getResources().getDrawable(R.drawable.button_add_picture_selector));
	}

	/**
	 * 显示所选图片
	 */
	private void handlePicture(String path) {
		Logger.i(TAG, "path: " + path);
		ImageLoader.getInstance().displayImage("file://" + path, imageAddPicture);
	}

	/**
	 * 获取图片路径
	 */
	private String getImagePath(Intent data) {
		// A URI with an authority is treated as a content URI and resolved through the MediaStore
		// DATA column. Without one, the URI's own path is used directly, as for a file URI.
		String path = "";
		if (data != null) {
			Uri uri = data.getData();
			if (!StringUtils.isNullOrEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				// When the query finds nothing, or no row or path column, the path stays empty and
				// the screen still attempts to display the image.
				if (cursor == null) {
					UIUtils.showShortMessage(this, R.string.toast_picture_no_find);
				} else {
					if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
						path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					}
					cursor.close();
				}
			} else {
				path = uri.getPath();
			}
		}
		return path;
	}
}
