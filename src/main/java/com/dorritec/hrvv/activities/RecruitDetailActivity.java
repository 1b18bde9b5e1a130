/*
 * Fetches one job through RecruitManager with the ID from the Intent, fills the text views from
 * the reply and keeps the Recruit for the two buttons. A progress dialog covers the request. A
 * reply with code 0 shows the job; any other outcome shows a toast or the network error. The
 * content layout becomes visible only once a job has been shown.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Recruit;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.RecruitManager;
import com.dorritec.hrvv.param.GetRecruitDetailParam;
import com.dorritec.hrvv.result.RecruitDetailResultInfo;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

/**
 * One job opening, loaded by the "infoID" extra. From it the user recommends a candidate for the job
 * or sees his recommendations for it; both screens get the job itself.
 */
public class RecruitDetailActivity extends AbstractActivity implements View.OnClickListener {

	private View layoutRoot;
	private TextView textTitle;
	private TextView textTime;
	private TextView textInfo;
	private TextView textContent;
	private Recruit recruit;

	public RecruitDetailActivity() {
		super(R.layout.activity_recruit_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before setupData, which shows it only when a request is actually sent.
		dialog = HrvvProgressDialog.create(this, true);
		setupData(getIntent().getStringExtra("infoID"));
	}

	@Override
	protected void initComponents() {
		layoutRoot = findView(R.id.activity_recruit_detail_layout);
		textTitle = findView(R.id.activity_recruit_detail_text_title);
		textTime = findView(R.id.activity_recruit_detail_text_time);
		textInfo = findView(R.id.activity_recruit_detail_text_info);
		textContent = findView(R.id.activity_recruit_detail_text_content);
		findView(R.id.activity_recruit_detail_button_recommend).setOnClickListener(this);
		findView(R.id.activity_recruit_detail_button_mine).setOnClickListener(this);
	}

	private void setupData(String recruitId) {
		// When offline, no request is made and the content layout is never made visible.
		if (!NetworkManager.instance().isDataUp()) {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
			return;
		}
		GetRecruitDetailParam param = new GetRecruitDetailParam();
		param.recruitId = recruitId;
		dialog.show();
		RecruitManager.getRecruitDetail(param, new ContentListener<RecruitDetailResultInfo>() {

			public void onSuccess(RecruitDetailResultInfo result) {
				dialog.dismiss();
				// Only code 0 carries a job; otherwise the server's info text is shown.
				if (result.code == 0) {
					setupView(result.datas);
				} else {
					showShortToast(result.info);
				}
			}

			public void onError(Throwable error, String content) {
				dialog.dismiss();
				// An error body is parsed as a Result so the server's own message can be shown; a
				// null body, or one that parses to null, falls back to the generic network error.
				Result result = content != null ? JsonUtils.toObject(content, Result.class) : null;
				if (result != null) {
					showShortToast(result.info);
				} else {
					showErrorNetWork();
				}
			}
		});
	}

	private void setupView(Recruit recruit) {
		// Kept for the two buttons, which only show once the job has arrived.
		this.recruit = recruit;
		layoutRoot.setVisibility(View.VISIBLE);
		textTitle.setText(recruit.title);
		textTime.setText(recruit.insertTime);
		// Seven fields fill the placeholders of recruit_detail_info in the order listed.
		textInfo.setText(getString(R.string.recruit_detail_info, recruit.recruitNumber, recruit.jobProperties,
				recruit.experience, recruit.education, recruit.salary, recruit.address, recruit.award));
		// content holds HTML markup and is rendered as styled text rather than raw tags.
		textContent.setText(Html.fromHtml(recruit.content));
	}

	@Override
	public void onClick(View v) {
		// Only two buttons register this listener: the recommend button opens
		// InternalRecommendActivity and any other id opens MineRecruitSomeActivity; both receive
		// the kept Recruit.
		Intent intent = new Intent(this, v.getId() == R.id.activity_recruit_detail_button_recommend
				? InternalRecommendActivity.class : MineRecruitSomeActivity.class);
		intent.putExtra("hrvv.action.recruit.detail.to.detail", recruit);
		startActivity(intent);
	}
}
