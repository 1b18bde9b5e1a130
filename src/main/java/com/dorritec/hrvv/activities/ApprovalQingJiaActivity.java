/*
 * Collects a leave request, checks it field by field and sends it to the server through
 * ApprovalManager. The type and the two times are filled through overrides of BaseApprovalActivity
 * hooks: typeSet writes the chosen type, and timeSet formats a picked date into the begin or end
 * box. submit reads every box, stops with a toast at the first failed check, builds an
 * AddQingJiaParam and closes the screen when the server answers with code 0. onEvent takes a
 * picked People and fills either the reviewer or the copy list, depending on currentView.
 */
package com.dorritec.hrvv.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddQingJiaParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApprovalQingJiaActivity extends BaseApprovalActivity implements View.OnClickListener {
	
	/**
	 * The same pattern formats picked dates in timeSet and parses them back in submit, so both
	 * time boxes must hold text in exactly this form: year-month-day, then 24-hour hour:minute.
	 */
	protected SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    private EditText inputType;
	private EditText inputTimeBegin;
	private EditText inputTimeEnd;
	private EditText inputTimeTotalDay;
	private EditText inputTimeTotalHour;
	private EditText inputReason;
	
	
	public ApprovalQingJiaActivity() {
		super(R.layout.activity_approval_qingjia);
		// itemsRes is set in the constructor, before any lifecycle method runs, and names the
		// string array offered for the type choice that typeSet receives.
		itemsRes = R.array.leaves_type;
	}

	@Override
	protected void initComponents() {
		// Base setup runs first; submit later relies on inherited fields such as inputReview,
		// photoAdapter, dialog and the copy lists.
		super.initComponents();
		inputType = findView(R.id.activity_approval_qingjia_input_type);
		inputTimeBegin = findView(R.id.activity_approval_qingjia_input_time_begin);
		inputTimeEnd = findView(R.id.activity_approval_qingjia_input_time_end);
		inputTimeTotalDay = findView(R.id.activity_approval_qingjia_input_time_total_day);
		inputTimeTotalHour = findView(R.id.activity_approval_qingjia_input_time_total_hour);
		inputReason = findView(R.id.activity_approval_qingjia_input_reason);

		// Only the type and time boxes react to clicks here; the total and reason boxes get no
		// listener.
		inputType.setOnClickListener(this);
		inputTimeBegin.setOnClickListener(this);
		inputTimeEnd.setOnClickListener(this);
		Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
		buttonSubmit.setOnClickListener(this);
	}

	@Override
	protected void typeSet(View v, String type) {
		inputType.setText(type);
	}

	@Override
	protected void timeSet(View v, Date date) {
		String dateString = formatter.format(date);
		// Any view other than the begin box is treated as the end box, so only these two views
		// should reach timeSet.
		if (v.getId() == R.id.activity_approval_qingjia_input_time_begin) {
			inputTimeBegin.setText(dateString);
		} else {
			inputTimeEnd.setText(dateString);
		}
	}

	@Override
	protected void submit() {

		String type = inputType.getText().toString();
		String timeBegin = inputTimeBegin.getText().toString();
		String timeEnd = inputTimeEnd.getText().toString();
		String timeTotalDay = inputTimeTotalDay.getText().toString();
		String timeTotalHour = inputTimeTotalHour.getText().toString();
		String reason = inputReason.getText().toString();
		String review = inputReview.getText().toString();
		String copy = inputCopy.getText().toString();

		// 验证
		if (StringUtils.isNullOrEmpty(type)) {
			showShortToast(R.string.approval_qingjia_type_error);
			return;
		}
		
		if (StringUtils.isNullOrEmpty(timeBegin)) {
			showShortToast(R.string.approval_qingjia_time_error);
			return;
		}
		
		if (StringUtils.isNullOrEmpty(timeEnd)) {
			showShortToast(R.string.approval_qingjia_time_error);
			return;
		}
		
		// The end must be strictly after the begin, so equal times give a difference of 0 and are
		// rejected. If either string fails to parse, the exception is only printed and the
		// remaining checks still run.
		try
        {
	        Date d1 = formatter.parse(timeBegin);
	        Date d2 = formatter.parse(timeEnd);
	        if(d2.getTime() - d1.getTime() <=0)
	        {
	        	showShortToast(R.string.approval_qingjia_end_over_start_error);
				return;
	        }
        }
        catch (Exception e)
        {
	        e.printStackTrace();
        }
		
		// Totals are rejected only when both are empty or both are exactly the text 0. For
		// example, day empty with hour 4 passes. Text like 00 or 0.0 does not equal 0, so it also
		// passes.
		if((StringUtils.isNullOrEmpty(timeTotalDay) && StringUtils.isNullOrEmpty(timeTotalHour)) || ("0".equals(timeTotalDay) && "0".equals(timeTotalHour)))
		{
			showShortToast(R.string.approval_qingjia_time_total_error);
			return;
		}
		if (StringUtils.isNullOrEmpty(reason)) {
			showShortToast(R.string.approval_qingjia_reason_error);
			return;
		}
		// Text in the reviewer box alone is not enough: reviewPeople must have been set by
		// onEvent, because its userId is what gets sent.
		if (StringUtils.isNullOrEmpty(review) || reviewPeople == null) {
			showShortToast(R.string.approval_qingjia_review_error);
			return;
		}

		AddQingJiaParam param = new AddQingJiaParam();
		param.leaveType = type;
		if(StringUtils.isNullOrEmpty(timeBegin))timeBegin = "0";
		param.startTime = timeBegin;
		if(StringUtils.isNullOrEmpty(timeEnd))timeEnd = "0";
		param.endTime = timeEnd;
		// An empty total is sent as 0, so a request with only hours carries timeSumDay 0.
		if(StringUtils.isNullOrEmpty(timeTotalDay))timeTotalDay = "0";
		param.timeSumDay = timeTotalDay;
		if(StringUtils.isNullOrEmpty(timeTotalHour))timeTotalHour = "0";
		param.timeSumDayHour = timeTotalHour;
		param.reasons = reason;
		param.approvalUserId = reviewPeople.userId;
		param.approvalUserName = review;

		// The cc fields stay unset when nobody was copied. Otherwise ids and names are sent as
		// comma-joined strings in the same order, so ids 3 and 7 become 3,7.
		if (!copyPeopleUserIds.isEmpty()) {
			param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
			param.ccUserName = TextUtils.join(",", copyPeopleNames);
		}
		if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
			param.images = photoAdapter.getPhotoPaths();
		}

		// The dialog is dismissed in both callbacks, whether the call succeeds or hits a network
		// error.
		dialog.show();

		ApprovalManager.addApprovalQingJia(param, new ContentListener<ApprovalResult>() {

			@Override
			public void onSuccess(ApprovalResult result) {
				dialog.dismiss();
				// Code 0 means the request was accepted and the screen closes. Any other code
				// shows the server's info text and leaves the form open.
				if (result.code == 0) {
					showShortToast(R.string.approval_qingjia_add_success);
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

	/**
	 * currentView is the view that started the pick. If it is the reviewer box, the single
	 * reviewer is replaced; anything else appends to the copy list. A person whose userId is
	 * already copied is ignored, which keeps the names, ids and adapter in step.
	 */
	public void onEvent(People people) {
		if (currentView.getId() == R.id.activity_approval_qingjia_input_review) {
			inputReview.setText(people.userName);
			reviewPeople = people;
		} else {
			if (copyPeopleUserIds.indexOf(people.userId) < 0) {
				copyPeopleNames.add(people.userName);
				copyPeopleUserIds.add(people.userId);
				copyAdapter.addPeople(people);
			}
		}
	}
}
