/*
 * Collects a general approval request: a matter name, its content, the chosen reviewer, and
 * optional copy recipients and photos. It sends the request through
 * ApprovalManager.addApprovalTongYong. The reviewer, the copy lists, the photo adapter and the
 * progress dialog are inherited from BaseApprovalActivity. submit reads them once its field checks
 * pass, and onEvent fills the reviewer or the copy lists from a picked People.
 */
package com.dorritec.hrvv.activities;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.AddTongYongParam;
import com.dorritec.hrvv.result.ApprovalResult;
import com.dorritec.hrvv.utils.StringUtils;

public class ApprovalTongYongActivity extends BaseApprovalActivity {

    private EditText inputName;
    private EditText inputContent;

    public ApprovalTongYongActivity(){
        super(R.layout.activity_approval_tongyong);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        inputName = findView(R.id.activity_approval_tongyong_input_name);
        inputContent = findView(R.id.activity_approval_tongyong_input_content);

        // The submit button is looked up by the qingjia id, so this layout must also declare a
        // view with that id for the listener to be attached.
        Button buttonSubmit = findView(R.id.activity_approval_qingjia_button_submit);
        buttonSubmit.setOnClickListener(this);
    }

    @Override
    protected void submit() {
        String name = inputName.getText().toString();
        String content = inputContent.getText().toString();
        String review = inputReview.getText().toString();
        // The checks run in order and only the first failing field is reported; nothing is sent
        // until every check passes.
        if(StringUtils.isNullOrEmpty(name)){
            showShortToast(R.string.approval_tongyong_name_error);
        }else if (StringUtils.isNullOrEmpty(content)){
            showShortToast(R.string.approval_tongyong_content_error);
        }else if (StringUtils.isNullOrEmpty(review) || reviewPeople == null){
            showShortToast(R.string.approval_qingjia_review_error);
        }else {
            AddTongYongParam param = new AddTongYongParam();
            param.matterName = name;
            param.content = content;
            // reviewPeople is set by onEvent together with the reviewer text; a reviewer text
            // restored without it was refused above.
            param.approvalUserId = reviewPeople.userId;
            param.approvalUserName = review;
            // Copy ids and names are parallel lists joined in the same order, so ids a and b
            // become "a,b". With no copy recipients, both cc fields are left unset.
            if(!copyPeopleUserIds.isEmpty()){
                param.ccUserId = TextUtils.join(",", copyPeopleUserIds);
                param.ccUserName = TextUtils.join(",", copyPeopleNames);
            }
            if(photoAdapter.getPhotoPaths() != null && photoAdapter.getPhotoPaths().size() > 0){
                param.images = photoAdapter.getPhotoPaths();
            }

            // The dialog is shown before the request and dismissed in both callbacks. A code of 0
            // closes the screen; any other code shows the returned info text and keeps the form
            // filled for another try.
            dialog.show();
            ApprovalManager.addApprovalTongYong(param, new ContentListener<ApprovalResult>() {
                @Override
                public void onSuccess(ApprovalResult result) {
                    dialog.dismiss();
                    if(result.code == 0){
                        showShortToast(R.string.approval_tongyong_add_success);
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

    /**
     * Handler named by the EventBus onEvent convention for a picked People. If currentView is the
     * reviewer field, the pick replaces the reviewer. Otherwise it is appended to the copy lists
     * and grid unless its userId is already there.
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
