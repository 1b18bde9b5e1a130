/*
 * Collects a request with people's names, a route, a begin and end time, day and hour totals, a
 * reason, one reviewer, optional copy recipients and photos, and posts it as an AddYongCheParam
 * through ApprovalManager. The reviewer, copy lists, photo adapter, progress dialog and
 * currentView are inherited state shared with BaseApprovalActivity. onEvent fills the reviewer or
 * the copy list from a picked People. submit checks fields in a fixed order and toasts the first
 * failure. The request is sent only when every check passes, and the screen closes only on a
 * result code of 0.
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
import com.dorritec.hrvv.param.AddYongCheParam;
import com.dorritec.hrvv.result.ApprovalResult;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.dorritec.hrvv.utils.StringUtils.isNullOrEmpty;

public class ApprovalYongCheActivity extends BaseApprovalActivity {

    private EditText inputName;

    private EditText inputLine;

    private EditText inputTimeBegin;

    private EditText inputTimeEnd;

    private EditText inputTimeTotalDay;

    private EditText inputTimeTotalHour;

    private EditText inputReason;

    /**
     * Minute precision ("yyyy-MM-dd HH:mm"). timeSet and submit both use this formatter, so text
     * written into the time fields parses back in the same pattern.
     */
    protected SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ApprovalYongCheActivity() {
        super(R.layout.activity_approval_yongche);
    }

    /**
     * After the base setup, only the two time fields and the submit button get this activity as
     * their click listener; name, line, totals and reason are plain text entry.
     */
    @Override
    protected void initComponents() {
        super.initComponents();

        inputName = findView(R.id.activity_approval_yongche_input_name);
        inputLine = findView(R.id.activity_approval_yongche_input_line);
        inputTimeBegin = findView(R.id.activity_approval_qingjia_input_time_begin);
        inputTimeEnd = findView(R.id.activity_approval_qingjia_input_time_end);
        inputTimeTotalDay = findView(R.id.activity_approval_qingjia_input_time_total_day);
        inputTimeTotalHour = findView(R.id.activity_approval_qingjia_input_time_total_hour);
        inputReason = findView(R.id.activity_approval_yongche_input_reason);

        inputTimeBegin.setOnClickListener(this);
        inputTimeEnd.setOnClickListener(this);

        final Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }

    @Override
    protected void timeSet(View v, Date date) {
        final String dateString = formatter.format(date);
        if (v.getId() == R.id.activity_approval_qingjia_input_time_begin) {
            inputTimeBegin.setText(dateString);
        } else {
            inputTimeEnd.setText(dateString);
        }
    }

    @Override
    protected void submit() {

        String name = inputName.getText().toString();
        String line = inputLine.getText().toString();
        String timeBegin = inputTimeBegin.getText().toString();
        String timeEnd = inputTimeEnd.getText().toString();
        String timeTotalDay = inputTimeTotalDay.getText().toString();
        String timeTotalHour = inputTimeTotalHour.getText().toString();
        String reason = inputReason.getText().toString();
        String review = inputReview.getText().toString();

        if (isNullOrEmpty(name)) {
            showShortToast(R.string.approval_yongche_name_error);
        } else if (isNullOrEmpty(line)) {
            showShortToast(R.string.approval_yongche_line_error);
        } else if (isNullOrEmpty(timeBegin)) {
            showShortToast(R.string.approval_qingjia_time_error);
        } else if (isNullOrEmpty(timeEnd)) {
            showShortToast(R.string.approval_qingjia_time_error);
        } else {
            try {
                Date dateBegin = formatter.parse(timeBegin);
                Date dateEnd = formatter.parse(timeEnd);
                // A zero or negative span is refused. For example, a begin of 09:00 and an end of
                // 09:00 on the same day give a diff of 0, so the end-before-start toast is shown.
                long diff = dateEnd.getTime() - dateBegin.getTime();
                if (diff <= 0) {
                    showShortToast(R.string.approval_qingjia_end_over_start_error);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Refuses only when both totals are blank or both are exactly "0". A day of "0" with a
            // blank hour matches neither clause and passes.
            if ((isNullOrEmpty(timeTotalDay) && isNullOrEmpty(timeTotalHour)) ||
                    ("0".equals(timeTotalDay) && "0".equals(timeTotalHour))) {
                showShortToast(R.string.approval_yongche_time_error);
            } else if (isNullOrEmpty(reason)) {
                showShortToast(R.string.approval_yongche_reason_error);
            } else if (isNullOrEmpty(review) || reviewPeople == null) {
                showShortToast(R.string.approval_qingjia_review_error);
            } else {

                AddYongCheParam param = new AddYongCheParam();
                param.destinationRoute = line;
                param.personnelList = name;
                param.startTime = isNullOrEmpty(timeBegin) ? "0" : timeBegin;
                param.endTime = isNullOrEmpty(timeEnd) ? "0" : timeEnd;
                // At this point one total may still be blank while the other is filled; the blank
                // one is sent as "0".
                param.timeSumDay = isNullOrEmpty(timeTotalDay) ? "0" : timeTotalDay;
                param.timeSumDayHour = isNullOrEmpty(timeTotalHour) ? "0" : timeTotalHour;
                param.reasons = reason;
                // reviewPeople is set only by onEvent; a review text without a pick was refused
                // above.
                param.approvalUserId = reviewPeople.userId;
                param.approvalUserName = review;

                // Copy recipients are sent as comma-joined strings. The id and name lists are
                // appended together in onEvent, so their positions line up.
                if (!copyPeopleUserIds.isEmpty()) {
                    param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                    param.ccUserName = TextUtils.join(",", copyPeopleNames);
                }

                if (photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0) {
                    param.images = photoAdapter.getPhotoPaths();
                }

                dialog.show();
                ApprovalManager.addApprovalYongChe(param, new ContentListener<ApprovalResult>() {
                    @Override
                    public void onSuccess(ApprovalResult result) {
                        dialog.dismiss();
                        // Code 0 counts as success and closes the screen. Any other code keeps the
                        // form open and shows the server's info text.
                        if (result.code == 0) {
                            showShortToast(R.string.approval_yongche_add_success);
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
    }

    /**
     * When the reviewer field opened the picker, the picked person replaces the previous reviewer.
     * Any other opener adds the person to the copy lists and adapter, and a userId already present
     * is ignored, so duplicates are never added.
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
