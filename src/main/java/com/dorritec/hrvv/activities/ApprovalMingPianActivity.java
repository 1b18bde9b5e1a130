/*
 * Turns ten card inputs into an AddMingPianParam in submit and sends it with ApprovalManager after
 * the base activity's reviewer step.
 */
package com.dorritec.hrvv.activities;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.http.ApprovalManager;
import com.dorritec.hrvv.param.AddMingPianParam;

/**
 * A business card order: what the card shows and how many to print, with the reviewer, copies and
 * pictures of BaseApprovalActivity.
 */
public class ApprovalMingPianActivity extends BaseApprovalActivity {

    public ApprovalMingPianActivity() {
        super(R.layout.activity_approval_mingpian);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // This activity handles the submit button's clicks.
        findView(R.id.activity_approval_qingjia_button_submit).setOnClickListener(this);
    }

    @Override
    protected void submit() {
        // Ten (view id, message id) pairs: only position, first cellphone and quantity carry a
        // message id, and the other seven pass 0. The values return in this order as v[0] to v[9].
        String[] v = texts(R.id.activity_approval_mingpian_input_position, R.string.approval_mingpian_position_error,
                R.id.activity_approval_mingpian_input_cellphone1, R.string.approval_mingpian_cellphone1_error,
                R.id.activity_approval_mingpian_input_cellphone2, 0,
                R.id.activity_approval_mingpian_input_telephone, 0,
                R.id.activity_approval_mingpian_input_fax, 0,
                R.id.activity_approval_mingpian_input_email, 0,
                R.id.activity_approval_mingpian_input_website, 0,
                R.id.activity_approval_mingpian_input_address, 0,
                R.id.activity_approval_mingpian_input_quantity, R.string.approval_mingpian_quantity_error,
                R.id.activity_approval_mingpian_input_remarks, 0);
        // A null array stops here, with nothing built or sent.
        if (v == null) {
            return;
        }
        AddMingPianParam param = new AddMingPianParam();
        param.position = v[0];
        param.cellphone1 = v[1];
        param.cellphone2 = v[2];
        param.telephone = v[3];
        param.fax = v[4];
        param.email = v[5];
        param.website = v[6];
        // The address input fills contactAddress, and the quantity input fills printingQuantity.
        param.contactAddress = v[7];
        param.printingQuantity = v[8];
        param.remarks = v[9];
        // The success message id is handed to sent, and the request goes out only when
        // withReviewer returns true.
        if (withReviewer(param)) {
            ApprovalManager.addApprovalMingPian(param, sent(R.string.approval_mingpian_add_success));
        }
    }
}
