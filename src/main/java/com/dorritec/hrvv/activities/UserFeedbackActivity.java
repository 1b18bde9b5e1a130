/*
 * Takes a feedback text and a contact, with an optional picture, and posts them as a multipart
 * form through AsyncHttpClient. While imagePath is null or empty, tapping the picture slot opens a
 * picker. Otherwise it opens ShowPictureActivity, whose result flag can remove the picture.
 * onActivityResult sets or clears imagePath, and submitFeedback reads it when posting. The JSON
 * reply is parsed into a Result, and code 0 shows a success toast and closes the screen.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.Logger;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.SelectPictureChoose;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * 用户反馈界面
 *
 */
public class UserFeedbackActivity extends AbstractActivity{

	private static final String TAG = "UserFeedbackActivity";
	/**
	 * Request codes that onActivityResult uses to tell a picker result from a return from the
	 * picture viewer.
	 */
	private static final int REQUEST_SELECT_PICTURE = 12; // 选择图片
	private static final int REQUEST_SHOW_PICTURE = 15; // 显示单张图片页面
	
	private EditText inputContent;
	private ImageView imageAdd;
	/**
	 * null at start and "" after deletion. Either value makes the picture slot open the picker.
	 */
	private String imagePath = null;
	private EditText inputName;

	public UserFeedbackActivity() {
		super(R.layout.activity_user_feedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initComponents() {
		inputContent = findView(R.id.activity_user_feedback_input_content);
		imageAdd = findView(R.id.activity_user_feedback_image_add);
		inputName = findView(R.id.activity_user_feedback_input_name);
		Button buttonSubmit = findView(R.id.activity_user_feedback_button_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
		
		imageAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isNullOrEmpty(imagePath)) {
					selectPicture();
				} else {
					showPicture();
				}
			}
		});
	}
	
	/**
	 * 显示单张图片
	 */
	private void showPicture() {
		Intent intent = new Intent(this, ShowPictureActivity.class);
		intent.putExtra("hrvv.action.to.show.image.path", imagePath);
		startActivityForResult(intent, REQUEST_SHOW_PICTURE);
	}

	/**
	 * 提交意见反馈
	 */
	private void submitFeedback() {
		String content = inputContent.getText().toString().trim();
		String name = inputName.getText().toString().trim();
		// Content is checked before the contact, so only the first missing field is reported.
		if (StringUtils.isNullOrEmpty(content, true)) {
			UIUtils.showShortMessage(this, R.string.user_feedback_submit_content_null);
		} else if (StringUtils.isNullOrEmpty(name, true)) {
			UIUtils.showShortMessage(this, R.string.user_feedback_submit_name_null);
		} else {
			
			// The contact must match one of three patterns. The first is 5 to 10 digits not
			// starting with 0, so "12345" passes and "01234" fails. The second is an 11-digit
			// mobile number with an optional 0, 86 or 17951 prefix. The third is an e-mail-like
			// address.
			String regexQQ = "^[1-9][0-9]{4,9}$";
			String regexPhone = "^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57])[0-9]{8}$";
			String regexMail = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
			if (name.matches(regexQQ) || name.matches(regexPhone) || name.matches(regexMail)) {
				if (!NetworkManager.instance().isDataUp()) {
					showErrorNetWork();
				} else {
					try {
						
						final String SUBMIT_FEEDBACK_URL = "http://feedback-server.example:7070/V0102/SubmitTravorFeedback/2J.do";
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						// The user id from preferences is sent as a string.
						params.add("loginId", ""+ConfigurationManager.instance()
								.getLong("hrvv.prefs.userid"));
						content = URLEncoder.encode(content, "utf-8");
						params.add("content", content);
						params.add("contact", URLEncoder.encode(name, "utf-8"));
						// A compressed copy of the picture is attached, and only if that file
						// exists.
						if (imagePath != null) {
							File file = ImageLoader.getInstance().compressImageFromFile(imagePath);
							if (file.exists()) {
								params.put("uploadImage", file);
							}
						}
						// The post is asynchronous, so this toast appears before any reply.
						showShortToast(getResources().getString(R.string.user_feedback_submit_ondata));
						client.post(SUBMIT_FEEDBACK_URL, params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								Logger.i(TAG, "statusCode: " + statusCode + ",responseBody: " + new String(responseBody));
								String json = new String(responseBody);
								Result result = JsonUtils.toObject(json, Result.class);
								// Only code 0 closes the screen; any other code shows the server's
								// info text.
								if (result.code == 0) {
									showShortToast(getResources().getString(R.string.user_feedback_submit_success));
									finish();
								} else {
									showShortToast(result.info);
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								Logger.i(TAG, "statusCode: " + statusCode);
								// 网络异常时没有响应体
								if (responseBody == null) {
									return;
								}
								String json = new String(responseBody);
								Result result = JsonUtils.toObject(json, Result.class);
								// A body that cannot be parsed shows nothing.
								if (result != null) {
									showShortToast(result.info);
								}
							}
						});
					} catch (Exception e) {
						// Failures in encoding or compression, thrown before the post, are only
						// logged, with no message shown to the user.
						Logger.e(TAG, "Error to upload to Server, " + e.getMessage());
					}
				}
			} else {
				UIUtils.showShortMessage(this, R.string.user_feedback_name_error);
			}
		}
	}

	/**
	 * 跳转至代开选择图片界面
	 */
	private void selectPicture() {
		SelectPictureChoose spc = new SelectPictureChoose();
		spc.choose(this, REQUEST_SELECT_PICTURE, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		 case REQUEST_SELECT_PICTURE:
			// A cancelled pick keeps the earlier path.
			if (resultCode == RESULT_OK) {
				imagePath = getImagePath(data);
				handlePicture(imagePath);
			}
			break;
		case REQUEST_SHOW_PICTURE:
			boolean isBackToFeedback = data.getBooleanExtra("hrvv.action.to.back.to.feedback", false);
			// The viewer returns this flag to ask for the attached picture to be removed.
			if (isBackToFeedback) {
				deletePicture();
			}
			break;
		}
	}
	
	/**
	 * 删除照片
	 */
	private void deletePicture() {
		imagePath = "";
		disablePicture();
	}

	/**
	 * 恢复添加图片按钮
	 */
	private void disablePicture() {
		// Only the picture is reset here; deletePicture clears imagePath.
		imageAdd.setImageDrawable(getResources().getDrawable(R.drawable.feedback_add_button));
	}

	private void handlePicture(String path) {
		Logger.i(TAG, "path: " + path);
		ImageLoader.getInstance().displayImage("file://" + path, imageAdd);
	}
	
	/**
	 * A URI with an authority is looked up in MediaStore's DATA column; any other URI gives its
	 * own path. The result is "" when data is null, no cursor comes back, there are no rows or the
	 * column is missing.
	 */
	private String getImagePath(Intent data) {
		String path = "";
		if (data != null) {
			Uri uri = data.getData();
			if (!StringUtils.isNullOrEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver()
						.query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
				if (null == cursor) {
					UIUtils.showShortMessage(this, R.string.toast_picture_no_find);
					return path;
				}
				// The column index is checked before it is read, and the cursor is closed on each
				// path that opened it.
				if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			} else {
				path = uri.getPath();
			}
		}
		
		return path;
	}
}
