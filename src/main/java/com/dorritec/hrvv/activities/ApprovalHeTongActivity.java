/*
 * Collects a contract approval request (name, number, opposite unit, contact phone, amount, count,
 * period, main content and reviewer, plus optional copy recipients and photos), then posts it with
 * ApprovalManager.addApprovalHeTong. The review and copy fields, reviewPeople, the copy lists,
 * photoAdapter, dialog and currentView all come from BaseApprovalActivity. This class looks up its
 * own fields, fills the time fields through timeSet, validates and sends in submit, and handles
 * People choices in onEvent.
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
import com.dorritec.hrvv.param.AddHeTongParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApprovalHeTongActivity extends BaseApprovalActivity {

    private EditText inputName;

    private EditText inputNo;

    private EditText inputDepartment;

    private EditText inputCellphone;

    private EditText inputMoney;

    private EditText inputNumber;

    private EditText inputTimeBegin;

    private EditText inputTimeEnd;

    private EditText inputContent;
    
    /**
     * The same pattern writes picked times in timeSet and parses them in submit, so text written
     * by the picker always parses back.
     */
    protected SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ApprovalHeTongActivity() {
        super(R.layout.activity_approval_hetong);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        inputName = findView(R.id.activity_approval_hetong_input_name);
        inputNo = findView(R.id.activity_approval_hetong_input_no);
        inputDepartment = findView(R.id.activity_approval_hetong_input_department);
        inputCellphone = findView(R.id.activity_approval_hetong_input_cellphone);
        inputMoney = findView(R.id.activity_approval_hetong_input_money);
        inputNumber = findView(R.id.activity_approval_hetong_input_number);
        inputTimeBegin = findView(R.id.activity_approval_qingjia_input_time_begin);
        inputTimeEnd = findView(R.id.activity_approval_qingjia_input_time_end);
        inputContent = findView(R.id.activity_approval_hetong_input_content);

        inputTimeBegin.setOnClickListener(this);
        inputTimeEnd.setOnClickListener(this);

        Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }
    
    @Override
    protected void timeSet(View v, Date d){
    	String dateString = formatter.format(d);
        if (v.getId() == R.id.activity_approval_qingjia_input_time_begin) {
            inputTimeBegin.setText(dateString);
        } else {
            inputTimeEnd.setText(dateString);
        }
    }

    @Override
    protected void submit() {
        String name = inputName.getText().toString();
        String no = inputNo.getText().toString();
        String department = inputDepartment.getText().toString();
        String cellphone = inputCellphone.getText().toString();
        String money = inputMoney.getText().toString();
        String number = inputNumber.getText().toString();
        String content = inputContent.getText().toString();
        String timeBegin = inputTimeBegin.getText().toString();
        String timeEnd = inputTimeEnd.getText().toString();
        String review = inputReview.getText().toString();
        String copy = inputCopy.getText().toString();

        if (StringUtils.isNullOrEmpty(name)) {
            showShortToast(R.string.approval_hetong_name_error);
        } else if (StringUtils.isNullOrEmpty(no)) {
            showShortToast(R.string.approval_hetong_no_error);
        } else if (StringUtils.isNullOrEmpty(department)) {
            showShortToast(R.string.approval_hetong_department_error);
        } else if (StringUtils.isNullOrEmpty(cellphone)) {
            showShortToast(R.string.approval_hetong_cellphone_error);
        } else if (!StringUtils.IsValidMobileNo(cellphone)) {
            showShortToast(R.string.approval_hetong_cellphone_type_error);            
        } else if (StringUtils.isNullOrEmpty(number)) {
            showShortToast(R.string.approval_hetong_number_error);
        } else {
        	if(StringUtils.isNullOrEmpty(money)){
        		money = "0";
        	}
			if (StringUtils.isNullOrEmpty(timeBegin)) {
                showShortToast(R.string.approval_qingjia_time_error);
            } else if (StringUtils.isNullOrEmpty(timeEnd)) {
                showShortToast(R.string.approval_qingjia_time_error);
            } else {
            	// The end must be strictly after the start, so equal times give a delta of 0 and
            	// are refused. If either text fails to parse, the exception is only logged and
            	// validation carries on to the content check.
            	try {
    				Date d1 = formatter.parse(timeBegin);
    				Date d2 = formatter.parse(timeEnd);
    				long delta = d2.getTime() - d1.getTime();
    				if (delta <= 0) {
    		            showShortToast(R.string.approval_qingjia_end_over_start_error);
    		            return;
    		        }
            	} catch (Exception e) {
    				e.printStackTrace();
            	}
	        	if (StringUtils.isNullOrEmpty(content)) {
	                showShortToast(R.string.approval_hetong_content_error);
	            } else if (StringUtils.isNullOrEmpty(review) || reviewPeople == null) {
	                showShortToast(R.string.approval_qingjia_review_error);
	            } else {
	                AddHeTongParam param = new AddHeTongParam();
	                param.contractName = name;
	                param.contractNum = no;
	                param.oppositeUnit= department;
	                param.contactPersonTelephone = cellphone;
	                // The two field texts are joined with a dash, giving the shape "yyyy-MM-dd
	                // HH:mm-yyyy-MM-dd HH:mm".
	                param.contractPeriod = timeBegin + "-" + timeEnd;
	                param.contractNumber = number;
	                param.contractAmount = money;
	                param.mainContent = content;
	                // reviewPeople is assigned only in onEvent alongside the review text; a review
	                // text restored without it was refused above.
	                param.approvalUserId = reviewPeople.userId;
	                param.approvalUserName = review;
	                // Both copy strings stay unset when no recipient was picked. Otherwise they
	                // are comma-joined in matching order, so the n-th id pairs with the n-th name.
	                if (!copyPeopleUserIds.isEmpty()) {
	                	param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
	                	param.ccUserName = TextUtils.join(",", copyPeopleNames);                	
	                }
	            	if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
	            		param.images = photoAdapter.getPhotoPaths();
	            	}
	                
	                dialog.show();
	                ApprovalManager.addApprovalHeTong(param, new ContentListener<ApprovalResult>() {
	                    @Override
	                    public void onSuccess(ApprovalResult result) {
	                        dialog.dismiss();
	                        // Code 0 means the request was accepted, so the screen shows a toast
	                        // and closes. Any other code shows the server's info text and leaves
	                        // the form open.
	                        if (result.code == 0) {
	                            showShortToast(R.string.approval_hetong_add_success);
	                            finish();
	                        } else {
	                            showShortToast(result.info);
	                        }
	                    }
	
	                    @Override
	                    public void onError(Throwable throwable, String s) {
	                        dialog.dismiss();
	                        showErrorNetWork();
	                    }
	                });
	            }
            }
        }
    }

    /**
     * Receives a chosen People. When currentView is the review field, the person becomes the
     * reviewer and replaces any earlier one. Any other view adds the person as a copy recipient,
     * and a user id already in the list is ignored, so each person appears once.
     */
    public void onEvent(People people){
    	if(currentView.getId() == R.id.activity_approval_qingjia_input_review){
    		inputReview.setText(people.userName);
    		reviewPeople = people;
    	}else{
    		if (copyPeopleUserIds.indexOf(people.userId) < 0) {
    			copyPeopleNames.add(people.userName);
    	    	copyPeopleUserIds.add(people.userId);
    			copyAdapter.addPeople(people);
    		}    		
    	}
    }

}
