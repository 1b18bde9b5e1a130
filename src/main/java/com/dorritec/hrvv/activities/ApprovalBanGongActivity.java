/*
 * Collects the four office-supply fields in submit and sends them as an AddBanGongParam once the
 * base activity's checks pass.
 */
package com.dorritec.hrvv.activities;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.param.AddBanGongParam;

/**
 * An office supplies request: goods, number, reason and remarks, with the reviewer, copies and pictures
 * of BaseApprovalActivity.
 */
public class ApprovalBanGongActivity extends BaseApprovalActivity {

    public ApprovalBanGongActivity() {
        super(R.layout.activity_approval_bangong);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The activity itself is the click listener for the submit button.
        findView(R.id.activity_approval_qingjia_button_submit).setOnClickListener(this);
    }

    @Override
    protected void submit() {
        // Inputs go in as (view id, message id) pairs, with 0 for the optional remarks, and come
        // back in the same order as v[0] to v[3].
        String[] v = texts(R.id.activity_approval_bangong_input_name, R.string.approval_goods_name_error,
                R.id.activity_approval_bangong_input_number, R.string.approval_number_error,
                R.id.activity_approval_bangong_input_explain, R.string.approval_bangong_explain_error,
                R.id.activity_approval_bangong_input_remarks, 0);
        if (v == null) {
            return;
        }
        AddBanGongParam param = new AddBanGongParam();
        param.goodsName = v[0];
        param.number = v[1];
        param.applyExplain = v[2];
        param.remarks = v[3];
        // The request is sent only if withReviewer returns true.
        if (withReviewer(param)) {
            ApprovalManager.addApprovalBanGong(param, sent(R.string.approval_bangong_add_success));
        }
    }
}
