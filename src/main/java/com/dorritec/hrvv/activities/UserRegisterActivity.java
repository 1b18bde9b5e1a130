/*
 * Handles two requests over the shared LocalSearchEngine: sending an SMS code and registering. The
 * code request disables its button and starts a 60 second countdown driven by uiHandler, which
 * resets when it runs out or when the server refuses. Registration validates all four fields and
 * sends the phone with the encoded password and code. The one listener set up in onResume sorts
 * replies by their class. A successful registration writes the account into ConfigurationManager
 * and hands over to FanListActivity.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.UserGetPhoneCodeSearchPerformer;
import com.dorritec.hrvv.engines.UserRegisterSearchPerformer;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.entries.UserInfo;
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

/**
 * Registers an account with the phone number, an SMS code and a password. On success the account
 * is stored as the logged-in user, the company linking screen opens and the login screen is told
 * to close (result 1111).
 */
public class UserRegisterActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Seconds the code button stays disabled after a request, and the countdown's start value.
     */
    private static final int CHECK_CODE_SEND_GAP_TIME = 60;

    private static final int WHAT_REFRESH_TIMER = 0x0001;

    private EditText inputPhone;
    private EditText inputCheckCode;
    private EditText inputPassword;
    private EditText inputPasswordConfirm;
    private Button buttonGetCheckCode;

    /**
     * Counts down from 60 while the code button is disabled; resetCheckCodeButton puts it back.
     */
    private int currentSecond = CHECK_CODE_SEND_GAP_TIME;

    /**
     * Kept by executeRegisterTask because registered() runs later, when the reply arrives, and
     * stores both.
     */
    private String phone;
    private String password;

    public UserRegisterActivity() {
        super(R.layout.activity_user_register);
    }

    @Override
    protected void initComponents() {
        TitleView titleView = findView(R.id.activity_user_register_title);
        titleView.setTitleText(R.string.register_title);
        inputPhone = findView(R.id.et_register_phoneNum);
        inputCheckCode = findView(R.id.et_register_CheckCode);
        inputPassword = findView(R.id.et_register_password);
        inputPasswordConfirm = findView(R.id.et_register_passwordConfirm);
        buttonGetCheckCode = findView(R.id.btn_register_getCheckCode);
        Button buttonCommit = findView(R.id.btn_register_commint);
        buttonGetCheckCode.setOnClickListener(this);
        buttonCommit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so this screen takes the engine's replies back after another
        // screen has registered its own.
        setupListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler does not touch the button after the
        // screen is gone.
        uiHandler.removeMessages(WHAT_REFRESH_TIMER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_register_getCheckCode:
            executeGetCheckCodeTask();
            break;
        case R.id.btn_register_commint:
            executeRegisterTask();
            break;
        default:
            break;
        }
    }

    private void executeGetCheckCodeTask() {
        String phoneNo = inputPhone.getText().toString().trim();
        // An invalid number only marks the field, and the countdown does not start.
        if (isInvalidPhoneNo(phoneNo)) {
            return;
        }
        if (!NetworkManager.instance().isDataUp()) {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
            return;
        }
        // The button is disabled and the countdown started before the reply arrives; a refusal
        // resets both in the listener.
        buttonGetCheckCode.setEnabled(false);
        uiHandler.sendEmptyMessage(WHAT_REFRESH_TIMER);
        Map<String, String> params = new HashMap<String, String>();
        params.put("cellphone", phoneNo);
        LocalSearchEngine.instance().performSearch(new UserGetPhoneCodeSearchPerformer(JsonUtils.toJson(params)));
    }

    private void executeRegisterTask() {
        phone = inputPhone.getText().toString().trim();
        password = inputPassword.getText().toString().trim();
        String checkCode = inputCheckCode.getText().toString().trim();
        // The checks short-circuit in this order, so only the first invalid field gets an error
        // and focus; fields after it keep whatever error they had before.
        if (isInvalidPhoneNo(phone) || isInvalidPhoneCode(checkCode) || isInvalidPassword(password)
                || isDifferPassword(password, inputPasswordConfirm.getText().toString().trim())) {
            return;
        }
        if (!NetworkManager.instance().isDataUp()) {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
            return;
        }
        dialog = HrvvProgressDialog.create(this, R.string.register_loading, false);
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("cellphone", phone);
        // Password and code go through StringUtils.encodeKey; the phone is sent as typed, after
        // trimming.
        params.put("pwd", StringUtils.encodeKey(password));
        params.put("securityCode", StringUtils.encodeKey(checkCode));
        LocalSearchEngine.instance().performSearch(new UserRegisterSearchPerformer(JsonUtils.toJson(params)));
    }

    /**
     * Created on the main thread along with the activity, so ticks run on the UI thread and may
     * touch the button directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_REFRESH_TIMER) {
                // Each tick shows the current value and then decrements it. Starting at 60, the
                // label reads 60, 59 and so on down to 2, a second apart; on the tick that shows 1
                // the counter reaches 0 and the button is reset at once.
                buttonGetCheckCode.setText(currentSecond + getString(R.string.register_getCheckCode_wait_tips));
                currentSecond--;
                if (currentSecond == 0) {
                    resetCheckCodeButton();
                } else {
                    sendEmptyMessageDelayed(WHAT_REFRESH_TIMER, 1000);
                }
            }
        }
    };

    private void resetCheckCodeButton() {
        // Also removes a pending tick, so a reset caused by a server refusal stops the countdown
        // partway.
        uiHandler.removeMessages(WHAT_REFRESH_TIMER);
        buttonGetCheckCode.setText(R.string.register_getCheckCode);
        currentSecond = CHECK_CODE_SEND_GAP_TIME;
        buttonGetCheckCode.setEnabled(true);
    }

    private void setupListener() {
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer performer, final Object obj) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        // UserInfo is tested before Result so the register reply is told apart;
                        // any other Result is taken as the reply to the code request.
                        if (obj instanceof UserInfo) {
                            UserInfo result = (UserInfo) obj;
                            // Success needs both code 0 and account data; otherwise the server
                            // message is shown.
                            if (result.code == 0 && result.datas != null) {
                                registered(result.datas);
                            } else {
                                showShortToast(result.info);
                            }
                        } else if (obj instanceof Result) {
                            Result result = (Result) obj;
                            if (result.code == 0) {
                                showShortToast(R.string.register_msg_sendTips);
                            } else {
                                // A refused code request re-enables the button at once and marks
                                // the phone field with the server's message.
                                resetCheckCodeButton();
                                showShortToast(result.info);
                                inputPhone.setError(StringUtils.getErrorString(result.info));
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinished(long token) {
            }

            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        showErrorNetWork();
                    }
                });
            }
        });
    }

    /**
     * Stores the new account the way a login does, then continues with linking companies.
     */
    private void registered(UserInfo.UserData datas) {
        // The password is stored encoded, the same way it was sent, and the phone serves as both
        // user name and phone.
        ConfigurationManager config = ConfigurationManager.instance();
        config.setBoolean("hrvv.prefs.login.state", true);
        config.setBoolean("hrvv.prefs.login.click", true);
        config.setLong("hrvv.prefs.userid", datas.loginId);
        config.setString("hrvv.prefs.username", phone);
        config.setString("hrvv.prefs.phone", phone);
        config.setString("hrvv.prefs.password", StringUtils.encodeKey(password));
        config.setString("hrvv.prefs.nikename", datas.userName);
        config.setString("hrvv.prefs.loginname", datas.loginName);
        config.setString("hrvv.prefs.gender", datas.gender);
        config.setString("hrvv.prefs.birthday", datas.birthday);
        config.setString("hrvv.prefs.region", datas.birthplace2show);
        config.setString("hrvv.prefs.email", datas.mail);
        config.setString("hrvv.prefs.icon.photo", datas.photo);
        showShortToast(R.string.register_success);

        // The phone is passed on as the user name for the next screen.
        Intent intent = new Intent(this, FanListActivity.class);
        intent.putExtra(ExtraConstants.EXTAR_USERNAME, phone);
        startActivity(intent);
        // setResult comes before finish so the caller receives the code.
        setResult(1111);
        finish();
    }

    /**
     * Each isInvalid check sets an error and focus on its own field and returns true, or clears
     * that field's error and returns false.
     */
    private boolean isInvalidPhoneNo(String phoneNo) {
        if (!StringUtils.IsValidMobileNo(phoneNo)) {
            inputPhone.setError(StringUtils.stringToSpannable(getString(R.string.register_error_tips_phone)));
            inputPhone.requestFocus();
            return true;
        }
        inputPhone.setError(null);
        return false;
    }

    private boolean isInvalidPhoneCode(String checkCode) {
        if (TextUtils.isEmpty(checkCode)) {
            inputCheckCode.setError(StringUtils.stringToSpannable(getString(R.string.register_error_tips_phoneCode)));
            inputCheckCode.requestFocus();
            return true;
        }
        inputCheckCode.setError(null);
        return false;
    }

    private boolean isInvalidPassword(String pwd) {
        int length = StringUtils.getStringLength(pwd);
        // Lengths 6 through 20 inclusive pass, as measured by StringUtils.getStringLength; 5 fails
        // and 20 passes.
        if (length < 6 || length > 20) {
            inputPassword.setError(StringUtils.stringToSpannable(getString(R.string.register_error_tips_pwdLength)));
            inputPassword.requestFocus();
            return true;
        }
        inputPassword.setError(null);
        return false;
    }

    private boolean isDifferPassword(String first, String second) {
        // Compared after both values are trimmed, so spaces at either end of a field do not cause
        // a mismatch.
        if (!first.equals(second)) {
            inputPasswordConfirm.setError(StringUtils.stringToSpannable(getString(R.string.register_error_tips_differPsw)));
            inputPasswordConfirm.requestFocus();
            return true;
        }
        inputPasswordConfirm.setError(null);
        return false;
    }
}
