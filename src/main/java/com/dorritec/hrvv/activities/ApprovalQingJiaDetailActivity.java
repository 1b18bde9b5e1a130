/*
 * Leave detail screen: initComponents looks up the title, type, begin and end time, total, reason,
 * reviewer, copy and status text views of its layout and keeps them in fields. The code here only
 * looks the views up and assigns no text to them.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class ApprovalQingJiaDetailActivity extends AbstractActivity {

	private TextView textTitle;
	private TextView textType;
	private TextView textTimeBegin;
	private TextView textTimeEnd;
	private TextView textTimeTotal;
	private TextView textReason;
	private TextView textReview;
	private TextView textCopy;
	private TextView textStatus;

	public ApprovalQingJiaDetailActivity() {
		super(R.layout.activity_approval_qingjia_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each lookup depends on the id existing in activity_approval_qingjia_detail, the layout
	 * passed to the base constructor; a missing id leaves the field null.
	 */
	@Override
	protected void initComponents() {
		textTitle = findView(R.id.activity_approval_qingjia_detail_text_title);
		textType = findView(R.id.activity_approval_qingjia_detail_text_type);
		textTimeBegin = findView(R.id.activity_approval_qingjia_detail_text_time_begin);
		textTimeEnd = findView(R.id.activity_approval_qingjia_detail_text_time_end);
		textTimeTotal = findView(R.id.activity_approval_qingjia_detail_text_time_total);
		textReason = findView(R.id.activity_approval_qingjia_detail_text_reason);
		textReview = findView(R.id.activity_approval_qingjia_detail_text_review);
		textCopy = findView(R.id.activity_approval_qingjia_detail_text_copy);
		textStatus = findView(R.id.activity_approval_qingjia_detail_text_status);
	}
}
