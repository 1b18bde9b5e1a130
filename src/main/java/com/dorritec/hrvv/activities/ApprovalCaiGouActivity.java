/*
 * Builds an AddCaiGouParam from seven inputs in submit and sends it through ApprovalManager when
 * the base activity's checks accept it.
 */
package com.dorritec.hrvv.activities;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.param.AddCaiGouParam;

/**
 * A purchase request: goods, brand and model, number, prices, use and remarks, with the reviewer,
 * copies and pictures of BaseApprovalActivity.
 */
public class ApprovalCaiGouActivity extends BaseApprovalActivity {

    public ApprovalCaiGouActivity() {
        super(R.layout.activity_approval_caigou);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        findView(R.id.activity_approval_qingjia_button_submit).setOnClickListener(this);
    }

    @Override
    protected void submit() {
        // Seven (view id, message id) pairs; brand, unit price, total and remarks pass 0 as
        // message id, and the values return in this order as v[0] to v[6].
        String[] v = texts(R.id.activity_approval_caigou_input_name, R.string.approval_goods_name_error,
                R.id.activity_approval_caigou_input_brand, 0,
                R.id.activity_approval_caigou_input_number, R.string.approval_number_error,
                R.id.activity_approval_caigou_input_price, 0,
                R.id.activity_approval_caigou_input_total, 0,
                R.id.activity_approval_caigou_input_use, R.string.approval_caigou_use_error,
                R.id.activity_approval_caigou_input_remarks, 0);
        // A null array ends the submission before any param is built.
        if (v == null) {
            return;
        }
        AddCaiGouParam param = new AddCaiGouParam();
        param.goodsName = v[0];
        param.brandSpecifications = v[1];
        param.number = v[2];
        // The price input's value goes into estimateTotalPrice, and the total input's value into
        // total.
        param.estimateTotalPrice = v[3];
        param.total = v[4];
        param.goodsUse = v[5];
        param.remarks = v[6];
        // Sent only when withReviewer returns true.
        if (withReviewer(param)) {
            ApprovalManager.addApprovalCaiGou(param, sent(R.string.approval_caigou_add_success));
        }
    }
}
