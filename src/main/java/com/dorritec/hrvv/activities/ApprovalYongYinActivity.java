/*
 * Collects a type, two numeric-looking counts, a department, a reason, one reviewer, optional copy
 * recipients and photos, and posts them as an AddYongYinParam through ApprovalManager. It shares
 * the inherited reviewer, copy, photo, dialog and currentView state of BaseApprovalActivity.
 * onEvent fills that state from a picked People. submit requires every field and sends only when
 * all are present. It has no time pickers, so only the submit button is wired to this activity.
 */
package com.dorritec.hrvv.activities;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddYongYinParam;
import com.dorritec.hrvv.result.ApprovalResult;

import static com.dorritec.hrvv.utils.StringUtils.isNullOrEmpty;

public class ApprovalYongYinActivity extends BaseApprovalActivity {


    private EditText inputType;

    private EditText inputTimeTotalDay;

    private EditText inputTimeTotalHour;

    private EditText inputDepartment;

    private EditText inputReason;

    public ApprovalYongYinActivity() {
        super(R.layout.activity_approval_yongyin);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        inputType = findView(R.id.activity_approval_qingjia_input_type);
        inputTimeTotalDay = findView(R.id.activity_approval_qingjia_input_time_total_day);
        inputTimeTotalHour = findView(R.id.activity_approval_qingjia_input_time_total_hour);
        inputDepartment = findView(R.id.activity_approval_yongyin_input_department);
        inputReason = findView(R.id.activity_approval_yongyin_input_reason);

        final Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }

    @Override
    protected void submit() {

        String type = inputType.getText().toString();
        String timeTotalDay = inputTimeTotalDay.getText().toString();
        String timeTotalHour = inputTimeTotalHour.getText().toString();
        String department = inputDepartment.getText().toString();
        String reason = inputReason.getText().toString();
        String review = inputReview.getText().toString();

        if (isNullOrEmpty(type)) {
            showShortToast(R.string.approval_yongyin_type_error);
        } else if (isNullOrEmpty(timeTotalDay)) {
            showShortToast(R.string.approval_yongyin_time_total1_error);
        } else if (isNullOrEmpty(timeTotalHour)) {
            showShortToast(R.string.approval_yongyin_time_total2_error);
        } else if (isNullOrEmpty(department)) {
            showShortToast(R.string.approval_yongyin_department_error);
        } else if (isNullOrEmpty(reason)) {
            showShortToast(R.string.approval_yongyin_reason_error);
        } else if (isNullOrEmpty(review) || reviewPeople == null) {
            showShortToast(R.string.approval_qingjia_review_error);
        } else {

            AddYongYinParam param = new AddYongYinParam();
            param.type = type;
            // The day and hour totals are sent as styleNum and portionNum. Both were already
            // required non-empty above.
            param.styleNum = isNullOrEmpty(timeTotalDay) ? "0" : timeTotalDay;
            param.portionNum = isNullOrEmpty(timeTotalHour) ? "0" : timeTotalHour;
            param.submittedUnit = department;
            param.reasons = reason;
            // reviewPeople comes only from onEvent; a review name without a pick was refused
            // above.
            param.approvalUserId = reviewPeople.userId;
            param.approvalUserName = review;

            // Copy ids and names are joined with commas in matching order. Both are omitted when
            // nobody was added.
            if (!copyPeopleUserIds.isEmpty()) {
                param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                param.ccUserName = TextUtils.join(",", copyPeopleNames);
            }

            if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
                param.images = photoAdapter.getPhotoPaths();
            }

            dialog.show();
            ApprovalManager.addApprovalYongYin(param, new ContentListener<ApprovalResult>() {
                @Override
                public void onSuccess(ApprovalResult result) {
                    dialog.dismiss();
                    // A result code of 0 toasts success and finishes the activity. Other codes
                    // leave the form filled so the user can retry, and show result.info.
                    if (result.code == 0) {
                        showShortToast(R.string.approval_yongyin_add_success);
                        finish();
                    } else {
                        showShortToast(result.info);
                    }
                }

                @Override
                public void onError(Throwable e, String error) {
                    dialog.dismiss();
                    showErrorNetWork();
                }
            });
        }
    }

    /**
     * The reviewer field as currentView means the picked person becomes the reviewer, overwriting
     * any earlier pick. Otherwise the person is appended to the copy lists unless their userId is
     * already there.
     */
    public void onEvent(People event) {

        if (currentView.getId() == R.id.activity_approval_qingjia_input_review) {
            inputReview.setText(event.userName);
            reviewPeople = event;
        } else {
            if (copyPeopleUserIds.indexOf(event.userId) < 0) {
                copyPeopleNames.add(event.userName);
                copyPeopleUserIds.add(event.userId);
                copyAdapter.addPeople(event);
            }
        }
    }
}
