/*
 * Resets a password using a cellphone verification code. One engine listener, registered in
 * onCreate and removed in onDestroy, receives the results of both requests this screen sends:
 * fetching a code and submitting the new password. The isDoChangeTask flag, set as each request is
 * issued, tells the listener which one answered. A code request starts a 60-second resend
 * countdown driven by uiHandler, and a successful reset returns result code 1111 to the caller and
 * closes the screen. When started with changePwdByQa set, the phone and code inputs are hidden and
 * the title changes.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.engines.DoResetPwdSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.UserResetPwdPhoneCodeSearchPerformer;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

import java.util.HashMap;
import java.util.Map;

public class LookForPasswordByPhoneActivity extends AbstractActivity implements View.OnClickListener {

    private final int REQUEST_CODE_ACCOUT = 0x0001;

    private final int REQUEST_CODE_OTHER = 0x0002;

    private EditText vPhoneEt;

    private EditText vCheckCodeEt;

    private Button vGetCheckCodeBtn;

    private EditText vPasswordEt;

    private EditText vPasswordConfirmEt;

    private Button vCommitBtn;

    private final int CHECK_CODE_SEND_GAP_TIME = 60;

    private final int WHAT_REFRESH_TIMER = 0x0001;

    private int currentSecond = CHECK_CODE_SEND_GAP_TIME;

    /**
     * Read from the changePwdByQa extra in initComponents; true hides the phone, code and get-code
     * controls.
     */
    private boolean isByQA = false;
    
    /**
     * Tells the shared listener which request a result belongs to: false for a code request, true
     * for a password change. Only the type of the most recently issued request is recognized.
     */
    private boolean isDoChangeTask = false;

    /**
     * Kept so onDestroy can unregister this same instance from the engine singleton.
     */
    private SearchManagerListener listener;

    public LookForPasswordByPhoneActivity() {
        super(R.layout.activity_lookfor_phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the activity goes away stops the engine from calling back into a
        // destroyed screen.
        LocalSearchEngine.instance().unregisterListener(listener);
        super.onDestroy();
    }

    @Override
    protected void initComponents() {
        // Read here because the views found below are hidden or retitled based on it.
        isByQA = getIntent().getBooleanExtra("changePwdByQa", false);
        TitleView titleView = findView(R.id.titleView_title);
        vPhoneEt = findView(R.id.et_lookfor_phoneNum);
        vCheckCodeEt = findView(R.id.et_lookfor_CheckCode);
        vGetCheckCodeBtn = findView(R.id.btn_lookfor_getCheckCode);
        vPasswordEt = findView(R.id.et_lookfor_password);
        vPasswordConfirmEt = findView(R.id.et_lookfor_passwordConfirm);
        vCommitBtn = findView(R.id.btn_lookfor_commint);
        vGetCheckCodeBtn.setOnClickListener(this);
        vCommitBtn.setOnClickListener(this);
        if(isByQA){
            vPhoneEt.setVisibility(View.GONE);
            vCheckCodeEt.setVisibility(View.GONE);
            vGetCheckCodeBtn.setVisibility(View.GONE);
            titleView.setTitleText(R.string.forgetPwd_qs);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_lookfor_getCheckCode:
            executeGetCheckCodeTask();
            break;
        case R.id.btn_lookfor_commint:
            executeChangePwdTask();
            break;
        }
    }

    /**
     * The number is trimmed for validation, and an invalid one only gets the field error. A valid
     * one disables the button, starts the countdown immediately and sends the request with the
     * number as entered.
     */
    private void executeGetCheckCodeTask() {
        isDoChangeTask=false;
        if (isInvalidPhoneNo(vPhoneEt.getText().toString().trim())) {

        } else {
            vGetCheckCodeBtn.setEnabled(false);
            uiHandler.sendEmptyMessage(WHAT_REFRESH_TIMER);
            LocalSearchEngine.instance().performSearch(
                    new UserResetPwdPhoneCodeSearchPerformer(JsonUtils.toJson(setupSecurityCodeParams())));
        }

    }

    private void executeChangePwdTask() {
        
        // Network state is checked only after every field passes, so validation errors show even
        // offline. A progress dialog covers the request, and the listener dismisses it.
        if (isPassAllCheck()) {
            isDoChangeTask = true;
            if (NetworkManager.instance().isDataUp()) {
                dialog = HrvvProgressDialog.create(this, R.string.app_loading_change, false);
                dialog.show();
                LocalSearchEngine.instance().performSearch(
                        new DoResetPwdSearchPerformer(JsonUtils.toJson(setupResetPwdParams())));
            } else {
                UIUtils.showShortMessage(this,R.string.toast_error_not_connected);
            }

        }
    }

    /**
     * Each tick shows the current second, decrements it and re-posts itself after one second. From
     * 60 the button shows 60, 59 … 1; when the decrement reaches 0 the label and counter are reset
     * and the button enabled, and no further tick is posted.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_REFRESH_TIMER:
                vGetCheckCodeBtn.setText(currentSecond + getString(R.string.register_getCheckCode_wait_tips));
                currentSecond--;
                if (currentSecond == 0) {
                    vGetCheckCodeBtn.setText(R.string.register_getCheckCode);
                    currentSecond = CHECK_CODE_SEND_GAP_TIME;
                    vGetCheckCodeBtn.setEnabled(true);
                } else {
                    uiHandler.sendEmptyMessageDelayed(WHAT_REFRESH_TIMER, 1000);
                }
                break;
            }
        }
    };

    private void setupListener() {
        LocalSearchEngine.instance().registerListener(listener = new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer performer, Object obj) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        Result result = (Result) obj;
                        // A successful change sets result 1111, which the chooser screen treats as
                        // its own signal to close.
                        if (isDoChangeTask) {
                            if (result.code == 0) {
                                showShortToast(R.string.forgetPwd_pwd_change_success);
                                setResult(1111);
                                finish();
                            } else {
                                showShortToast(result.info);
                            }
                        } else {
                            if (result.code == 0) {
                                showShortToast(R.string.register_msg_sendTips);
                            } else {
                                // A rejected code request stops the countdown early, puts the
                                // server message on the phone field and re-enables the button for
                                // a retry.
                                uiHandler.removeMessages(WHAT_REFRESH_TIMER);
                                showShortToast(result.info);
                                vPhoneEt.setError(StringUtils.getErrorString(result.info));
                                vGetCheckCodeBtn.setText(R.string.register_getCheckCode);
                                currentSecond = CHECK_CODE_SEND_GAP_TIME;
                                vGetCheckCodeBtn.setEnabled(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinished(long token) {
            }

            // Only a network-error message is shown here; the countdown and button state are left
            // as they are.
            @Override
            public void onErrored() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showErrorNetWork();
                    }
                });
            }
        });
    }

    private Map<String, String> setupSecurityCodeParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cellphone", vPhoneEt.getText().toString());
        return params;
    }

    private Map<String, String> setupResetPwdParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cellphone", vPhoneEt.getText().toString());
        // The new password is trimmed, and both it and the code go through StringUtils.encodeKey
        // before sending; the cellphone is sent as entered.
        params.put("pwdNew", StringUtils.encodeKey(vPasswordEt.getText().toString().trim()));
        params.put("securityCode", StringUtils.encodeKey(vCheckCodeEt.getText().toString()));
        return params;
    }
    /**
     * The checks short-circuit in the order phone, code, password, confirmation, so only the first
     * failing field gets an error and focus. For example, with a valid phone and an empty code,
     * the password fields are not checked at all.
     */
    private boolean isPassAllCheck(){
        String password = vPasswordEt.getText().toString();
        String passwordConfirm = vPasswordConfirmEt.getText().toString();
        String phoneNo = vPhoneEt.getText().toString();
        String checkCode = vCheckCodeEt.getText().toString();
        if (isInvalidPhoneNo(phoneNo)|| isInvalidPhoneCode(checkCode) || isInvalidPassword(password) || isDifferPasswrod(password, passwordConfirm)) {
            return false;
        }
        return true;

    }
    
    private boolean isInvalidPhoneNo(String phoneNo){
        if (!StringUtils.IsValidMobileNo(phoneNo)) {
            vPhoneEt.setError(getErrorString(R.string.register_error_tips_phone));
            vPhoneEt.requestFocus();
            return true;
        } else {
            vPhoneEt.setError(null);
            return false;
        }
    }
    private boolean isInvalidPhoneCode(String checkCode){
        if (TextUtils.isEmpty(checkCode)) {
            vCheckCodeEt.setError(getErrorString(R.string.register_error_tips_phoneCode));
            vCheckCodeEt.requestFocus();
            return true;
        } else {
            vCheckCodeEt.setError(null);
            return false;
        }
    }

    /**
     * An empty password and one whose StringUtils.getStringLength falls outside 6 to 20 get the
     * same length error; lengths 6 and 20 themselves pass.
     */
    private boolean isInvalidPassword(String password) {
        if (StringUtils.isNullOrEmpty(password)) {
            vPasswordEt.setError(getErrorString(R.string.register_error_tips_pwdLength));
            vPasswordEt.requestFocus();
            return true;
        }
        if ((StringUtils.getStringLength(password) < 6) || (StringUtils.getStringLength(password) > 20)) {
            vPasswordEt.setError(getErrorString(R.string.register_error_tips_pwdLength));
            vPasswordEt.requestFocus();
            return true;
        } else {
            vPasswordEt.setError(null);
            return false;
        }
    }

    /**
     * Compares the untrimmed entries exactly, and a mismatch puts the error and focus on the
     * confirmation field.
     */
    private boolean isDifferPasswrod(String first, String second) {
        if (!first.equals(second)) {
            vPasswordConfirmEt.setError(getErrorString(R.string.register_error_tips_differPsw));
            vPasswordConfirmEt.requestFocus();
            return true;
        } else {
            vPasswordConfirmEt.setError(null);
            return false;
        }
    }

    private SpannableStringBuilder getErrorString(int resId) {
        return StringUtils.stringToSpannable(getString(resId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_ACCOUT:

            break;
        case REQUEST_CODE_OTHER:

            break;
        }

    }
}
