/*
 * Collects the rest of a sign record and submits it. It receives the time and location param from
 * SignActivity, shows them, then asks the server for shift names and replaces the shift radio
 * buttons with one button per name. The user picks a shift and a type, may enter a description,
 * and may pick images through ChoosePictureActivity. On submit, the checked shift text, the type,
 * the description and the app version are written into the same param and sent with the images. A
 * successful submit increments today's preference counter, which SignActivity shows, and closes
 * the screen.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FleaImageAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.SignManager;
import com.dorritec.hrvv.param.AddSubmitSignParam;
import com.dorritec.hrvv.param.GetSignDetailParam;
import com.dorritec.hrvv.result.GetSignDetailResult;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.ArrayList;

/**
 * 考勤上传页
 */
public class SignPageActivity extends AbstractActivity {

	/**
	 * Used to match the result of the image chooser in onActivityResult.
	 */
	private static final int INTENT_REQUEST_CODE_ICON = 100;

	private TextView textTime;
	private TextView textAddress;
	private TextView textTake;
	private EditText inputDesc;
	private ImageView imageTake;
	private LinearLayout layoutPhoto;
	private LinearLayout layoutText;

	private LinearLayout layoutRoot;

	private GridView gridView;

	private FleaImageAdapter adapter;
	private AddSubmitSignParam param;
	/**
	 * Null until the chooser returns. It is passed to the chooser and to addSign, and the grid's
	 * delete action removes items from it.
	 */
	private ArrayList<String> images;

	// 班次
	private RadioGroup radioClass;
	private RadioButton radioClass1;
	private RadioButton radioClass2;
	private RadioButton radioClass3;
	private RadioButton radioClass4;

	// 班次类型
	private RadioGroup radioClassType;
	private RadioButton radioClassType1;
	private RadioButton radioClassType2;

	/**
	 * At submit this is overwritten with the checked button's text, so the value set by the
	 * listener does not reach the request.
	 */
	private String classes = null;
	/**
	 * 0 by default or when the first type button is checked; any other checked id makes it 1.
	 */
	private int signStatus = 0;

	public SignPageActivity() {
		super(R.layout.activity_sign_page);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra is required. setupBaseData dereferences param at once, so starting this screen
		// without it throws.
		param = (AddSubmitSignParam) getIntent().getSerializableExtra("hrvv.intent.sign.to.sign.page");
		// setupBaseData uses the views found in initComponents, so those must exist by this point.
		setupBaseData();

		dialog = HrvvProgressDialog.create(this);
		dialog.show();
		// Every path in setupData dismisses the dialog shown here.
		setupData();
	}

	/**
	 * 设置考勤基本信息
	 */
	private void setupBaseData() {
		// The date, weekday and time are joined with single spaces.
		textTime.setText(param.signDate + " " + param.signWeek + " " + param.signTime);
		textAddress.setText(param.addressRemark);
	}

	@Override
	protected void initComponents() {

		layoutRoot = findView(R.id.activity_sign_page_layout);
		gridView = findView(R.id.activity_flea_market_grid_view);
		textTime = findView(R.id.activity_sign_text_time);
		textAddress = findView(R.id.activity_sign_text_address);
		layoutPhoto = findView(R.id.activity_flea_market_layout_photo);
		layoutText = findView(R.id.activity_flea_market_layout_text);
		textTake = findView(R.id.activity_flea_market_text_take);
		inputDesc = findView(R.id.activity_flea_market_input_desc);

		radioClass = findView(R.id.activity_sign_page_radio_class);
		radioClass1 = findView(R.id.activity_sign_page_radio_class_1);
		radioClass2 = findView(R.id.activity_sign_page_radio_class_2);
		radioClass3 = findView(R.id.activity_sign_page_radio_class_3);
		radioClass4 = findView(R.id.activity_sign_page_radio_class_4);

		radioClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == radioClass1.getId()) {
					classes = getString(R.string.sign_page_class_day);
				} else if (checkedId == radioClass2.getId()) {
					classes = getString(R.string.sign_page_class_middle);
				} else if (checkedId == radioClass3.getId()) {
					classes = getString(R.string.sign_page_class_night);
				} else if (checkedId == radioClass4.getId()) {
					classes = getString(R.string.sign_page_class_add_night);
				} else {
					// An id matching none of the four buttons falls back to the day-shift name.
					classes = getString(R.string.sign_page_class_day);
				}

			}
		});

		radioClassType = findView(R.id.activity_sign_page_radio_class_type);
		radioClassType1 = findView(R.id.activity_sign_page_radio_class_type_1);
		radioClassType2 = findView(R.id.activity_sign_page_radio_class_type_2);

		radioClassType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == radioClassType1.getId())
					signStatus = 0;
				else
					signStatus = 1;
			}
		});

		imageTake = findView(R.id.activity_flea_market_image_take);

		imageTake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addImage();
			}
		});

		Button buttonSubmit = findView(R.id.activity_flea_market_button_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signPageAdd();
			}
		});
	}

	/**
	 * 设置分类信息
	 */
	private void setupData() {
		// Without a connection the static shift buttons stay in place and the dialog is closed at
		// once.
		if (!NetworkManager.instance().isDataUp()) {
			dialog.dismiss();
			UIUtils.showShortMessage(SignPageActivity.this, R.string.toast_error_not_connected);
			return;
		}

		GetSignDetailParam param = new GetSignDetailParam();
		SignManager.getSignDetail(param, new ContentListener<GetSignDetailResult>() {
			@Override
			public void onSuccess(GetSignDetailResult result) {

				dialog.dismiss();
				// A nonzero code leaves the existing shift buttons unchanged.
				if (result.code == 0)
					setupView(result.datas);
			}

			@Override
			public void onError(Throwable throwable, String errorMessage) {
				dialog.dismiss();

				if (errorMessage == null) {
					showErrorNetWork();
				}

			}
		});

	}

	private void setupView(GetSignDetailResult.SignDetail detail) {
		if (detail == null)
			return;

		// A null or empty shift list keeps the static buttons rather than leaving the group empty.
		if (detail.classesData == null || detail.classesData.isEmpty())
			return;

		// The static shift buttons are replaced by one inflated button per server entry.
		radioClass.removeAllViews();

		for (GetSignDetailResult.SignDetail.SignClassesData data : detail.classesData) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.view_sign_radio, null);
			radioButton.setText(data.name);
			radioClass.addView(radioButton);
		}
	}

	private void addImage() {
		Intent intent = new Intent(this, ChoosePictureActivity.class);
		// The current selection, which may be null, is sent along with flags telling the chooser
		// which caller it serves.
		intent.putStringArrayListExtra("hrvv.action.flea.to.choose.list", images);
		intent.putExtra("hrvv.action.flea.to.choose", true);
		intent.putExtra("hrvv.action.sign.to.choose", true);
		startActivityForResult(intent, INTENT_REQUEST_CODE_ICON);

	}

	/**
	 * 提交考勤信息
	 */
	private void signPageAdd() {
		// 班次
		RadioButton radioButton = (RadioButton) findViewById(radioClass.getCheckedRadioButtonId());
		// With no shift button checked, submission stops with a prompt.
		if (radioButton == null) {
			showShortToast(R.string.please_input_sign_class_type_1);
			return;
		}

		classes = radioButton.getText().toString();

		String description = inputDesc.getText().toString();

		if (signStatus == -1) {
			showShortToast(R.string.please_input_sign_class_type);
			return;
		}

		// These fields join the time and address already in param from SignActivity.
		param.classes = classes;
		param.signStatus = signStatus;
		param.description = description;
		param.version = StringUtils.getAppVersion(this);

		dialog.show();
		SignManager.addSign(param, images, new ContentListener<Result>() {

			@Override
			public void onSuccess(Result result) {
				dialog.dismiss();
				if (result.code == 0) {
					showShortToast(R.string.sign_page_add_success);

					// This is the same per-day key that SignActivity reads in onResume; the
					// counter is bumped only when the result code is 0.
					String key = "hrvv.prefs.sign.time" + TimeUtils.getCurrentDate();
					int count = ConfigurationManager.instance().getInt(key);
					count++;
					ConfigurationManager.instance().setInt(key, count);

					// Finishing returns to SignActivity, whose onResume then shows the new count.
					finish();
				} else
					showShortToast(result.info);
			}

			@Override
			public void onError(Throwable throwable, String errorMessage) {
				// Unlike setupData, any error here, with or without a message, shows the network
				// error.
				dialog.dismiss();
				showErrorNetWork();

			}
		});
	}

	/**
	 * 设置图片状态
	 * 
	 * @param count
	 */
	private void setupImageState(int count) {
		// Six images hide the add prompt, zero shows "add image", and any other count, for example
		// 3, shows "continue adding".
		if (count == 6) {
			layoutText.setVisibility(View.GONE);
		} else if (count == 0) {
			layoutText.setVisibility(View.VISIBLE);
			textTake.setText(R.string.flea_market_add_image);
		} else {
			layoutText.setVisibility(View.VISIBLE);
			textTake.setText(R.string.flea_market_continue_image);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case INTENT_REQUEST_CODE_ICON:
			if (resultCode == RESULT_OK) {
				// The returned list fully replaces the previous selection.
				images = data.getStringArrayListExtra("hrvv.intent.choose.to.flea");

				int count = images == null ? 0 : images.size();
				// An empty or missing result empties the grid too.
				if (images == null || count <= 0) {
					gridView.setVisibility(View.GONE);
					setupImageState(0);
					break;
				}

				gridView.setVisibility(View.VISIBLE);
				setupImageState(count); // 设置按钮状态

				// A fresh adapter is built on each chooser result. Deleting an item from the grid
				// edits the shared images list, so deleting one of 3 images leaves 2, keeps the
				// "continue" prompt, and changes what addImage and submit send.
				adapter = new FleaImageAdapter(mContext, images, R.layout.view_flea_image_item);
				adapter.setListener(new FleaImageAdapter.OnDeleteImageListener() {
					@Override
					public void onDeleteImage(String item) {
						images.remove(item);
						adapter.setData(images);
						setupImageState(images.size());
					}
				});

				gridView.setAdapter(adapter);
			}
			break;
		}
	}
}
