/*
 * Collects an item request and sends it with ApprovalManager.addApprovalWuPing. The request holds
 * a type, an item name, a begin and end time, a total in days and hours, a reason, a reviewer, and
 * optional copy recipients and photos. The type and time fields are written through the typeSet
 * and timeSet hooks overridden from BaseApprovalActivity. Both time fields use one formatter, so
 * the text that submit parses back has the shape that was written. submit checks fields in order,
 * then requires the end to be after the begin and some total to be given, and only then builds the
 * request. onEvent fills the reviewer or the copy lists from a picked People.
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
import com.dorritec.hrvv.param.AddWuPingParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApprovalWuPingActivity extends BaseApprovalActivity implements View.OnClickListener{
    /**
     * Minute-precision pattern shared by timeSet for writing and by submit for parsing; text in
     * any other shape fails to parse in submit.
     */
    protected SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private EditText inputType;
    private EditText inputName;
    private EditText inputTimeBegin;
    private EditText inputTimeEnd;
    private EditText inputTimeTotalDay;
    private EditText inputTimeTotalHour;
    private EditText inputReason;

    public ApprovalWuPingActivity(){
        super(R.layout.activity_approval_wuping);
        // itemsRes is a base-class field; this screen points it at the wuping_type array resource.
        itemsRes = R.array.wuping_type;
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        inputType = findView(R.id.activity_approval_qingjia_input_type);
        inputName = findView(R.id.activity_approval_wuping_input_name);
        inputTimeBegin = findView(R.id.activity_approval_qingjia_input_time_begin);
        inputTimeEnd = findView(R.id.activity_approval_qingjia_input_time_end);
        inputTimeTotalDay = findView(R.id.activity_approval_qingjia_input_time_total_day);
        inputTimeTotalHour = findView(R.id.activity_approval_qingjia_input_time_total_hour);
        inputReason = findView(R.id.activity_approval_wuping_input_reason);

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
        // Only the begin field's id is tested; any other view, including the end field, has its
        // time written into the end field.
        if(v.getId() == R.id.activity_approval_qingjia_input_time_begin){
            inputTimeBegin.setText(dateString);
        }else {
            inputTimeEnd.setText(dateString);
        }
    }

    protected void submit() {
        String type = inputType.getText().toString();
        String name = inputName.getText().toString();
        String timeBeginString = inputTimeBegin.getText().toString();
        String timeEndString = inputTimeEnd.getText().toString();
        String timeTotalDayString = inputTimeTotalDay.getText().toString();
        String timeTotalHourString = inputTimeTotalHour.getText().toString();
        String reason = inputReason.getText().toString();
        String review = inputReview.getText().toString();

        // Fields are checked in order and only the first failure is reported; an empty begin and
        // an empty end share one message.
        if(StringUtils.isNullOrEmpty(type)){
            showShortToast(R.string.approval_wuping_type_error);
        }else if (StringUtils.isNullOrEmpty(name)){
            showShortToast(R.string.approval_wuping_name_error);
        } else if(StringUtils.isNullOrEmpty(timeBeginString)){
            showShortToast(R.string.approval_qingjia_time_error);
        } else if(StringUtils.isNullOrEmpty(timeEndString)){
            showShortToast(R.string.approval_qingjia_time_error);
        } else {
            // Parses both times and refuses an end that is not strictly later: a begin of 09:00
            // and an end of 09:00 on the same day give a diff of 0 and are refused. If either text
            // cannot be parsed, the stack trace is printed and the checks below still run.
            try {
                Date timeBegin = formatter.parse(timeBeginString);
                Date timeEnd = formatter.parse(timeEndString);
                long diff = timeEnd.getTime() - timeBegin.getTime();
                if(diff <= 0){
                    showShortToast(R.string.approval_qingjia_end_over_start_error);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The totals are compared as text. The form is refused only when both are empty or
            // both are exactly "0", so one filled value is enough: a day of "2" with an empty hour
            // passes.
            if((StringUtils.isNullOrEmpty(timeTotalDayString)
                    && StringUtils.isNullOrEmpty(timeTotalHourString))
                    || ("0".equals(timeTotalDayString) && "0".equals(timeTotalHourString))){
                showShortToast(R.string.approval_wuping_time_total_error);
            }else if(StringUtils.isNullOrEmpty(reason)){
                showShortToast(R.string.approval_wuping_reason_error);
            } else if (StringUtils.isNullOrEmpty(review) || reviewPeople == null){
                showShortToast(R.string.approval_qingjia_review_error);
            }else {
                AddWuPingParam param = new AddWuPingParam();
                param.type = type;
                param.goodsName = name;

                if(StringUtils.isNullOrEmpty(timeBeginString)){
                    timeBeginString = "0";
                }
                param.startTime = timeBeginString;

                if(StringUtils.isNullOrEmpty(timeEndString)){
                    timeEndString = "0";
                }
                param.endTime = timeEndString;

                // An empty total is sent as "0", so a day of "2" with an empty hour goes out as
                // timeSumDay "2" and timeSumDayHour "0".
                if(StringUtils.isNullOrEmpty(timeTotalDayString)){
                    timeTotalDayString = "0";
                }
                param.timeSumDay = timeTotalDayString;

                if(StringUtils.isNullOrEmpty(timeTotalHourString)){
                    timeTotalHourString = "0";
                }
                param.timeSumDayHour = timeTotalHourString;

                param.reasons = reason;
                param.approvalUserId = reviewPeople.userId;
                param.approvalUserName = review;

                // Copy ids and names are parallel lists joined in the same order, so ids a and b
                // become "a,b". Both cc fields stay unset when no one is copied.
                if(!copyPeopleUserIds.isEmpty()){
                    param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                    param.ccUserName = TextUtils.join(",", copyPeopleNames);
                }

                // images is set only when at least one photo path exists; otherwise the field
                // keeps its default.
                if(photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0){
                    param.images = photoAdapter.getPhotoPaths();
                }

                // The dialog is shown before sending and dismissed in both callbacks. A code of 0
                // closes the screen; any other code shows the returned info text and leaves the
                // form as it was.
                dialog.show();
                ApprovalManager.addApprovalWuPing(param, new ContentListener<ApprovalResult>() {
                    @Override
                    public void onSuccess(ApprovalResult result) {
                        dialog.dismiss();
                        if(result.code == 0){
                            showShortToast(R.string.approval_wuping_add_success);
                            finish();
                        }else{
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable error, String content) {
                        dialog.dismiss();
                        showErrorNetWork();
                    }
                });
            }
        }
    }

    /**
     * If currentView is the reviewer field, the picked People replaces the reviewer and its name
     * fills the field. Otherwise it is added to the copy lists and grid, unless its userId is
     * already listed.
     */
    public void onEvent(People people) {
        if(currentView.getId() == R.id.activity_approval_qingjia_input_review){
            inputReview.setText(people.userName);
            reviewPeople = people;
        } else if(copyPeopleUserIds.indexOf(people.userId) < 0){
            copyPeopleNames.add(people.userName);
            copyPeopleUserIds.add(people.userId);
            copyAdapter.addPeople(people);
        }
    }
}
