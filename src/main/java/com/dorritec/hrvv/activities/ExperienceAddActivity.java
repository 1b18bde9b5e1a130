/*
 * A form for posting a new experience with a title, a description and pictures picked on another
 * screen. Tapping the camera image opens ChoosePictureActivity with the current selection, and its
 * reply in onActivityResult replaces the picture list and rebuilds the grid adapter on that list.
 * Deleting a picture in the grid edits the same list in place. The submit button checks the text
 * fields, shows the progress dialog and hands the title, description and picture list to
 * ExperienceManager.addExperience.
 */
package com.dorritec.hrvv.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FleaImageAdapter;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.ExperienceManager;
import com.dorritec.hrvv.param.AddExperienceParam;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.ArrayList;

public class ExperienceAddActivity extends AbstractActivity {

	private static final String TAG = "ExperienceAddActivity";
	/**
	 * Request code for the picture picker; onActivityResult uses it to recognise the picker's
	 * reply.
	 */
	private static final int INTENT_REQUEST_CODE_ICON = 100;

	private EditText inputTitle;
	private LinearLayout layoutPhoto;
	private LinearLayout layoutText;
	private TextView textTake;
	private ImageView imageTake;
	private GridView gridView;
	private EditText inputDesc;
	private Dialog dialog;
	private FleaImageAdapter adapter;
	/**
	 * Picture paths from the picker; null until the first OK result, then shared by the grid
	 * adapter, the delete callback, the next picker launch and the upload.
	 */
	private ArrayList<String> images;

	public ExperienceAddActivity() {
		super(R.layout.activity_experience_add);
	}

	@Override
	protected void initComponents() {
		inputTitle = findView(R.id.activity_flea_market_input_title);
		layoutPhoto = findView(R.id.activity_flea_market_layout_photo);
		layoutText = findView(R.id.activity_flea_market_layout_text);
		textTake = findView(R.id.activity_flea_market_text_take);
		imageTake = findView(R.id.activity_flea_market_image_take);
		imageTake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addImage();
			}
		});
		gridView = findView(R.id.activity_flea_market_grid_view);
		inputDesc = findView(R.id.activity_flea_market_input_desc);
		Button buttonSubmit = findView(R.id.activity_flea_market_button_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addExperience();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog is created here because addExperience shows it and both callbacks
		// dismiss it.
		dialog = HrvvProgressDialog.create(this);
	}

	private void addImage() {
		Intent intent = new Intent(this, ChoosePictureActivity.class);
		// Hands the current selection to the picker so it can start from it; before any pick this
		// extra is null.
		intent.putStringArrayListExtra("hrvv.action.flea.to.choose.list", images);
		intent.putExtra("hrvv.action.flea.to.choose", true);
		startActivityForResult(intent, INTENT_REQUEST_CODE_ICON);
	}

	private void addExperience() {
		String title = inputTitle.getText().toString();
		String description = inputDesc.getText().toString();
		// Checks run in order and only the first failure shows a message: empty title, then a
		// title whose StringUtils.getStringLength is under 2, then empty description.
		if (StringUtils.isNullOrEmpty(title)) {
			showShortToast(R.string.experience_add_title_input);
		} else if (StringUtils.getStringLength(title) < 2) {
			UIUtils.showShortMessage(this, R.string.please_input_fleamarket_2_more);
		} else if (StringUtils.isNullOrEmpty(description)) {
			showShortToast(R.string.experience_add_desc_input);
		} else {
			AddExperienceParam param = new AddExperienceParam();
			param.title = title;
			param.description = description;
			// Shown before the request starts; both callbacks dismiss it, so a reply of either
			// kind clears it.
			dialog.show();
			ExperienceManager.addExperience(param, images, new ContentListener<Result>() {

				@Override
				public void onSuccess(Result result) {
					dialog.dismiss();
					// Code 0 means the post was stored, so the screen closes; any other code shows
					// the server's info text and keeps the form filled for another try.
					if (result.code == 0) {
						showShortToast(R.string.flea_market_add_success);
						finish();
					} else {
						showShortToast(result.info);
					}
				}

				@Override
				public void onError(Throwable throwable, String errorMessage) {
					dialog.dismiss();
					showErrorNetWork();
				}
			});
		}
	}

	/**
	 * Sets the add-picture prompt from the picture count: 6 hides it, 0 shows the first-picture
	 * text, and 1 to 5 show the continue text, so deleting one of six pictures brings the prompt
	 * back.
	 */
	private void setupImageState(int count) {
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
			if (resultCode == Activity.RESULT_OK) {
				// The returned list replaces the old selection outright rather than being merged
				// with it.
				images = data.getStringArrayListExtra("hrvv.intent.choose.to.flea");
				int count = images != null ? images.size() : 0;
				// An empty result empties the grid too; only a missing one leaves the grid and the
				// earlier adapter as they were.
				if (images != null) {
					gridView.setVisibility(View.VISIBLE);
					setupImageState(count);
					// A new adapter is built for each result and bound to the same list object the
					// delete callback edits.
					adapter = new FleaImageAdapter(mContext, images, R.layout.view_flea_image_item);
					adapter.setListener(new FleaImageAdapter.OnDeleteImageListener() {

						@Override
						public void onDeleteImage(String item) {
							// Removes the first entry equal to the tapped path; if a path appears
							// twice, the other copy stays.
							images.remove(item);
							adapter.setData(images);
							// Recounting after each delete keeps the prompt in step with the list.
							setupImageState(images.size());
						}
					});
					gridView.setAdapter(adapter);
				}
			}
			break;
		}
	}
}
