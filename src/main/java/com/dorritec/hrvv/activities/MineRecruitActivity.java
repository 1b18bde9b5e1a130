/*
 * Shows one internal recommendation, identified by the id in the launching Intent, and offers two
 * actions on it: recommending again with an edited phone number and a new reason, or closing the
 * recommendation. The detail is loaded through RecruitManager when the activity is created and
 * kept in detail, which the recommend action later reads for the recruit id, name and record id.
 * Each request first checks NetworkManager, and on error tries to read the response body as a
 * Result to show its message. The close and recommend actions show a progress dialog, and a result
 * code of 0 finishes the activity.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.MineRecruitDetail;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.RecruitManager;
import com.dorritec.hrvv.param.CloseRecommendParam;
import com.dorritec.hrvv.param.GetMineRecruitDetailParam;
import com.dorritec.hrvv.param.InternalRecommendParam;
import com.dorritec.hrvv.result.MineRecruitDetailResultInfo;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MineRecruitActivity extends AbstractActivity implements View.OnClickListener{
	
	private TextView textTime;
	private TextView textName;
	private TextView textReason;
	private EditText inputCellphone;
	private EditText inputNewReason;
	private Button buttonRecommend;
	private Button buttonClose;
	private String internalId;
	private Dialog dialog;
	/**
	 * Filled by setupView from the loaded detail and read by recommend for the ids and name it
	 * sends.
	 */
	private MineRecruitDetail detail;
	private View layoutRoot;
	private TextView textTitle;
	public MineRecruitActivity() {
		super(R.layout.activity_mine_recruit);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		internalId = getIntent().getStringExtra("hrvv.action.mine.recruit.to.detail");
		// Created here and dismissed by whichever callback of the detail request runs.
		dialog = HrvvProgressDialog.create(this, true);
		setupData();
	}
	
	protected void initComponents() {
		layoutRoot = findView(R.id.activity_mine_recruit_layout);
		textTitle = findView(R.id.activity_mine_recruit_title);
		textTime = findView(R.id.activity_mine_recruit_text_time);
		textName = findView(R.id.activity_mine_recruit_text_name);
		textReason = findView(R.id.activity_mine_recruit_text_reason);
		inputCellphone = findView(R.id.activity_mine_recruit_input_cellphone);
		inputNewReason = findView(R.id.activity_mine_recruit_input_new_reason);
		buttonRecommend = findView(R.id.activity_mine_recruit_button_recommend);
		buttonClose = findView(R.id.activity_mine_recruit_button_close);
		
		buttonRecommend.setOnClickListener(this);
		buttonClose.setOnClickListener(this);
	}

	private void setupData(){
		if (!NetworkManager.instance().isDataUp()) {
			UIUtils.showShortMessage(MineRecruitActivity.this, R.string.toast_error_not_connected);
		} else {
			GetMineRecruitDetailParam param = new GetMineRecruitDetailParam();
			param.internalId = internalId;
			RecruitManager.getMineRecruitDetail(param, new ContentListener<MineRecruitDetailResultInfo>() {
				
				public void onSuccess(MineRecruitDetailResultInfo result) {
					dialog.dismiss();
					// The content layout is made visible only once the detail has arrived, and it
					// is hidden if the request fails.
					layoutRoot.setVisibility(View.VISIBLE);
					setupView(result.datas);
				}
				
				public void onError(Throwable error, String content) {
					dialog.dismiss();
					layoutRoot.setVisibility(View.GONE);
					// An error body is parsed as a Result to show the server's message; a null
					// body, or one that is not a Result, is treated as a network failure.
					Result result = content != null ? JsonUtils.toObject(content, Result.class) : null;
					if (result != null) {
						showShortToast(result.info);
					} else {
						showErrorNetWork();
					}
				}
			});
		}
	}
	
	protected void setupView(MineRecruitDetail datas) {
		detail = datas;
		textTitle.setText(datas.recruitTitle);
		textTime.setText(datas.insertTime);
		textName.setText(datas.name);
		inputCellphone.setText(datas.cellphone);
		textReason.setText(datas.description);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mine_recruit_button_recommend:
			recommend();
			break;
		case R.id.activity_mine_recruit_button_close:
			close();
			break;
		default:
			break;
		}

	}
	
	private void close(){
		if(!NetworkManager.instance().isDataUp()){
			UIUtils.showShortMessage(MineRecruitActivity.this,R.string.toast_error_not_connected);
		}else{
			CloseRecommendParam param = new CloseRecommendParam();
			param.internalId = internalId;
			// A new dialog is created for each action and replaces the field, so the callbacks
			// below dismiss the one shown here.
			dialog = HrvvProgressDialog.create(this, true);
			dialog.show();
			RecruitManager.closeRecommend(param, new ContentListener<Result>() {
				
				public void onSuccess(Result result) {
					dialog.dismiss();
					// Code 0 means the close succeeded and the screen is left; any other code
					// shows the server's info text and the screen stays.
					if (result.code == 0) {
						showShortToast(R.string.close_recommend_success);
						finish();
					} else {
						showShortToast(result.info);
					}
				}
				
				public void onError(Throwable error, String content) {
					dialog.dismiss();
					// Same error handling as setupData: a body that parses gives the server
					// message, and otherwise a network error is shown.
					Result result = content != null ? JsonUtils.toObject(content, Result.class) : null;
					if (result != null) {
						showShortToast(result.info);
					} else {
						showErrorNetWork();
					}
				}
			});
		}
	}

	private void recommend() {
		if(!NetworkManager.instance().isDataUp()){
			UIUtils.showShortMessage(MineRecruitActivity.this,R.string.toast_error_not_connected);
		}else{
			String cellphone = inputCellphone.getText().toString();
			String newReason = inputNewReason.getText().toString();
			// The phone number must be present and pass StringUtils.IsValidMobileNo before any
			// request is built; the reason may be empty.
			if (StringUtils.isNullOrEmpty(cellphone)) {
				showShortToast(R.string.mine_recruit_cellphone_null);
			} else if (!StringUtils.IsValidMobileNo(cellphone)) {
				showShortToast(R.string.mine_recruit_cellphone_error);
			} else {
				try {
					InternalRecommendParam param = new InternalRecommendParam();
					param.recruitId = detail.recruitId;
					// The name and the reason are URL-encoded as UTF-8 before sending, while the
					// phone number is sent as typed.
					param.name = URLEncoder.encode(detail.name, "UTF-8");
					param.cellphone = cellphone;
					param.description =URLEncoder.encode( newReason, "UTF-8");
					// internalId is taken from the loaded detail here, while close uses the id
					// from the Intent.
					param.internalId = detail.id;
					
					dialog = HrvvProgressDialog.create(this, true);
					dialog.show();
					RecruitManager.internalRecommend(param, new ContentListener<Result>() {
	
						public void onSuccess(Result result) {
							dialog.dismiss();
							if (result.code == 0) {
								showShortToast(R.string.re_recommend_success);
								finish();
							}else{
								showShortToast(result.info);
							}
						}
	
						public void onError(Throwable error, String content) {
							dialog.dismiss();
							Result result = content != null ? JsonUtils.toObject(content, Result.class) : null;
							if (result != null) {
								showShortToast(result.info);
							} else {
								showErrorNetWork();
							}
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
