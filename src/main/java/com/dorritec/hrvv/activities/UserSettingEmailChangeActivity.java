/*
 * Edits the user's email address. The address passed by the settings screen is prefilled, and the
 * header's commit action validates the input before submitting through the base class's
 * change-info task. Only a valid address is copied to mEmail, which the base class sends and hands
 * back to the caller on success.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.TitleView;

public class UserSettingEmailChangeActivity extends UserSettingInfoChangeBaseActivity {

    /*************************************************************************
     * Private Attributes
     *************************************************************************/
    /** 输入控件 */
    private EditText vEmailInputEt;
    //邮箱地址
    private String email;

   
    public UserSettingEmailChangeActivity() {
        super(R.layout.activity_user_setting_email_change);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //邮箱地址
        email = getIntent().getStringExtra("emailSetting");
        vEmailInputEt.setText(email);
        // TaskListener
        setupChangeInfoTaskListener();
    }

    @Override
    protected void initComponents() {

        // 设置 Header 栏的提交行为
        TitleView titleView = findView(R.id.settingEmailSelect_layout_header);
        titleView.setOnTitleRrightActionListener(new TitleView.OnTitleRrightActionListener() {
            @Override
            public void onAction() {
                // 验证并设置输入
                if (checkEmailAndSetValue()) {
                    // 提交
                    executeChangeInfoTask();
                }
            }
        }, getString(R.string.userSetting_headerTitle_commit));

        // 输入控件
        vEmailInputEt = findView(R.id.settingEmailSelect_editText_input);
    }

    /**
     * Returns false and shows an inline error when StringUtils.isEmail rejects the text, so
     * nothing is submitted; mEmail is written only on success.
     */
    private boolean checkEmailAndSetValue() {
        String emailStr = vEmailInputEt.getText().toString();
        boolean isValidated = false;

        // 验证邮箱地址
        if (StringUtils.isEmail(emailStr)) {
            mEmail = emailStr;
            isValidated = true;
        } else {
            vEmailInputEt.setError(StringUtils.stringToSpannable(getString(R.string.register_error_tips_email)));
        }

        return isValidated;
    }
}
