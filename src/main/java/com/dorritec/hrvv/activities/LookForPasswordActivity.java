/*
 * Offers three ways to recover a password (phone, email, security question) and opens the matching
 * screen for each choice. Each child screen is started for a result, and this screen closes itself
 * when a child returns result code 1111, so completing recovery also removes this chooser.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class LookForPasswordActivity extends AbstractActivity implements View.OnClickListener {

    private final int REQUEST_CODE_ACCOUT = 0x0001;

    private final int REQUEST_CODE_OTHER = 0x0002;

    private View vPhoneItem;

    private View vEmailItem;

    private View vQSItem;

    public LookForPasswordActivity() {
        super(R.layout.activity_lookfor_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initComponents() {
        vPhoneItem = findView(R.id.forgetPwd_layout_itemPhone);
        vEmailItem = findView(R.id.forgetPwd_layout_itemEmail);
        vQSItem = findView(R.id.forgetPwd_layout_itemQS);
        vPhoneItem.setOnClickListener(this);
        vEmailItem.setOnClickListener(this);
        vQSItem.setOnClickListener(this);

    }

    /**
     * Phone and email screens share REQUEST_CODE_OTHER while the question screen uses
     * REQUEST_CODE_ACCOUT; the question case continues into default, which only breaks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.forgetPwd_layout_itemPhone:
            jumpToActivity(LookForPasswordByPhoneActivity.class, REQUEST_CODE_OTHER);
            break;
        case R.id.forgetPwd_layout_itemEmail:
            jumpToActivity(LookForPasswordByEmailActivity.class, REQUEST_CODE_OTHER);
            break;
        case R.id.forgetPwd_layout_itemQS:
            jumpToActivity(LookForPasswordByQSActivity.class, REQUEST_CODE_ACCOUT);
        default:
            break;
        }
    }

    private void jumpToActivity(Class<?> cls, int requestCode) {

        Intent i = new Intent(this, cls);
        startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code matters: 1111, which the phone screen sets after a successful
        // reset, closes this chooser whatever request it answers. Any other result, such as the
        // canceled result from a back press, leaves it open.
        if (resultCode == 1111) {
            finish();
        }
    }
}
