/*
 * Drives the sign-in screen. A manual login checks the typed phone number and password, while an
 * automatic login reuses the username and encoded password saved in ConfigurationManager; both
 * send a JSON map to LocalSearchEngine through a UserLoginSearchPerformer. The listener registered
 * in onResume gets the reply and moves to the UI thread, where code 0 saves the returned profile
 * into preferences and opens MainActivity. Each request sets isAutoLogin first, so the reply
 * handler knows whether to overwrite the saved credentials. The screen also links to password
 * recovery and registration, and closes when registration returns result code 1111.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.core.Constants;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.SoftWareUpdater;
import com.dorritec.hrvv.engines.UserLoginSearchPerformer;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.ShowMessageDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>文件描述:登录页面</p>
 */
public class UserLoginActivity extends AbstractActivity {

    private TextView textRegister, forgetPwd;

    private EditText inputAccount, inputPassword;

    /**
     * Filled by loginSubmit from the trimmed inputs; the password is only ever sent or saved after
     * StringUtils.encodeKey.
     */
    private String account, password;

    /**
     * Set by autoLogin and cleared by loginSubmit before each request; the success handler reads
     * it to decide whether the credentials should be saved again.
     */
    private boolean isAutoLogin = false;

	/**
	 * Read from the launching Intent extra mustLogin; when true the stored credentials are not
	 * used and the user has to sign in by hand.
	 */
	private boolean mustLogin = false;

    public UserLoginActivity() {
        super(R.layout.activity_user_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mustLogin = getIntent().getBooleanExtra("mustLogin", false);
        // Starts an update check each time the screen is created, before any login attempt.
        SoftWareUpdater.instance(this).checkForUpdate(this);
		// Automatic login runs only if a username is stored, the screen was not opened for a phone
		// change, and the caller did not require a manual login.
		if (isAutoLogin() && !mustLogin)
			autoLogin();
    }

    /**
     * 是否是自动登录(非第一次启动时)
     */
    private boolean isAutoLogin() {
        String userName = ConfigurationManager.instance().getString(
                "hrvv.prefs.username");
        boolean hasUserName = !TextUtils.isEmpty(userName);
        boolean changePhone = getIntent().getBooleanExtra("comeChangePhoneTo", false);
        // Same as hasUserName && !changePhone: a stored name with comeChangePhoneTo false gives
        // true, while an empty name gives false whatever the extra says.
        return !(!hasUserName || changePhone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches the reply handler to the shared LocalSearchEngine whenever the screen resumes;
        // both login paths rely on it to react to the server reply.
        setupListener();
    }

    private void setupListener() {
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {
            @Override
            public void onFinished(long token) {

            }

            @Override
            public void onResults(SearchPerformer performer,
                                  final Object obj) {
                // Moves to the UI thread because the work below dismisses the dialog, shows toasts
                // and starts activities.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        // A reply of any other type only closes the progress dialog and is
                        // otherwise ignored.
                        if (obj instanceof UserInfo) {
                            UserInfo result = (UserInfo) obj;

                            // Code 0 means success: login state, user id and the profile fields
                            // from result.datas go into preferences before MainActivity opens.
                            if (result.code == 0) {
                                UIUtils.showShortMessage(getApplicationContext(),
                                        R.string.user_login_toast_success);
                                ConfigurationManager.instance().setBoolean(
                                        "hrvv.prefs.login.state", true);
                                ConfigurationManager.instance()
                                        .setLong("hrvv.prefs.userid",
                                                result.datas.loginId);
                                // On automatic login the stored username and encoded password are
                                // the ones just sent, so they are kept; on manual login the typed
                                // account and encoded password replace them, which lets the next
                                // start log in automatically.
                                if (!isAutoLogin) {
                                    ConfigurationManager.instance().setString(
                                            "hrvv.prefs.username",
                                            inputAccount.getText().toString());
                                    ConfigurationManager.instance().setString(
                                            "hrvv.prefs.password",
                                            StringUtils.encodeKey(password));
                                }
                                ConfigurationManager.instance().setBoolean(
                                        "hrvv.prefs.login.click", true);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.nikename",
                                        result.datas.userName);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.loginname",
                                        result.datas.loginName);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.gender", result.datas.gender);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.birthday", result.datas.birthday);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.region",
                                        result.datas.birthplace2show);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.email", result.datas.mail);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.icon.photo",
                                        result.datas.photo);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.user.cpf", result.datas.cpf);
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.socialSecurity", result.datas.socialSecurity);
                                // The phone preference comes from the account field, which during
                                // automatic login holds the stored username.
                                ConfigurationManager.instance().setString(
                                        "hrvv.prefs.phone",
                                        inputAccount.getText().toString());
                                jumpToMainActivity();
                            } else if (result.code == 101) {
                                // Code 101 offers a dialog to call the support number; 102 and
                                // every other nonzero code just show the server's info text.
                                showNoUserDialog();
                            } else if (result.code == 102) {
                                UIUtils.showShortMessage(getApplicationContext(), result.info);
                            } else {
                                UIUtils.showShortMessage(getApplicationContext(), result.info);
                            }

                        }
                    }
                });
            }

            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Closes the progress dialog only if one exists and is still showing, then
                        // reports a network error.
                        if (UserLoginActivity.this.dialog != null && UserLoginActivity.this.dialog.isShowing()) {
                            UserLoginActivity.this.dialog.dismiss();
                        }
                        UIUtils.showShortMessage(getApplicationContext(),
                                R.string.toast_error_net);
                    }
                });
            }
        });

    }

    @Override
    protected void initComponents() {
        textRegister = findView(R.id.activity_user_login_textView_register);
        inputAccount = findView(R.id.activity_user_login_input_account);
        // Fills the account field with the last saved username, so a returning user only needs to
        // type the password.
        inputAccount.setText(ConfigurationManager.instance().getString(
                "hrvv.prefs.username"));
        inputPassword = findView(R.id.activity_user_login_input_password);
        forgetPwd = findView(R.id.activity_user_login_textView_forgetPwd);
        Button buttonLogin = findView(R.id.activity_user_login_button_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginSubmit();
            }
        });
        forgetPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LookForPasswordActivity.class);
                startActivity(intent);
            }
        });
        textRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToRegisterActivity();
            }
        });

    }

    private void showNoUserDialog() {
        ShowMessageDialog dialog = new ShowMessageDialog();
        // The support number comes from preferences and is used both in the message text and in
        // the dialer intent.
        final String customerPhone = ConfigurationManager.instance().getString(
                "hrvv.prefs.customer.phone");
        dialog.setTitle(getString(R.string.tip));
        // String.format puts the support number into the account_not_register text.
        dialog.setMessage(String.format(getString(R.string.account_not_register), customerPhone));
        dialog.setButtonString(getString(R.string.cancel), getString(R.string.dia_phone));
        dialog.setListener(new ShowMessageDialog.OnYesNoListener() {
            @Override
            public void onYes(ShowMessageDialog dialog) {
                dialPhone(customerPhone);
            }

            @Override
            public void onNo(ShowMessageDialog dialog) {

            }
        });
        dialog.show(getSupportFragmentManager());
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call itself.
     */
    protected void dialPhone(String phone){
        Uri uri = Uri.parse("tel:"+phone);
        Intent intent = new Intent(Intent.ACTION_DIAL,uri);
        startActivity(intent);
    }
    /**
     * 自动登录
     */
    private void autoLogin() {
        // Without a data connection no request is sent and a not-connected toast is shown instead.
        if (NetworkManager.instance().isDataUp()) {
            inputAccount.setText(ConfigurationManager.instance().getString(
					"hrvv.prefs.username"));
            inputPassword = findView(R.id.activity_user_login_input_password);
            // The password field only gets fixed display text; the request below takes the stored
            // encoded password from autoLoginMap, not from this field.
            inputPassword.setText("aaaaaaaa");
            // Set before sending so the reply handler does not save the credentials again.
            isAutoLogin = true;
            // The progress dialog cannot be cancelled and stays until the listener closes it on a
            // result or error.
            this.dialog = HrvvProgressDialog.create(UserLoginActivity.this, R.string.app_loading_login, false);
            this.dialog.show();
            LocalSearchEngine.instance().performSearch(
                    new UserLoginSearchPerformer(JsonUtils.toJson(autoLoginMap())));
        } else {
            UIUtils.showShortMessage(UserLoginActivity.this, R.string.toast_error_not_connected);
        }
    }

    /**
     * 输入有效性验证
     */
    private void loginSubmit() {
        // Both inputs are trimmed, so a password made only of spaces counts as empty.
        this.account = inputAccount.getText().toString().trim();
        this.password = inputPassword.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(account)) {
            UIUtils.showShortMessage(this, R.string.user_login_account_empty);
            return;
        }
        if (StringUtils.isNullOrEmpty(password)) {
            UIUtils.showShortMessage(this, R.string.user_login_password_empty);
            return;
        }
        // Accepts lengths 6 to 20 inclusive as measured by StringUtils.getStringLength; for
        // example a 5-character or a 21-character password gets the same message.
        if ((StringUtils.getStringLength(password) < 6)
                || (StringUtils.getStringLength(password) > 20)) {
            UIUtils.showShortMessage(this, R.string.user_login_password_less);
            return;
        }
        if (NetworkManager.instance().isDataUp()) {
            this.dialog = HrvvProgressDialog.create(UserLoginActivity.this, R.string.app_loading_login, false);
            this.dialog.show();
            // Cleared so that a successful reply saves the account and password just typed.
            isAutoLogin = false;
            LocalSearchEngine.instance().performSearch(
                    new UserLoginSearchPerformer(JsonUtils.toJson(combinationMap())));
        } else {
            UIUtils.showShortMessage(UserLoginActivity.this, R.string.toast_error_not_connected);
        }
    }

    /**
     * @return 字段：
     * cellphone（登录手机号码）
     * pwd（登录密码）
     * channel（渠道名称）
     * deviceToken（手机设备唯一标识）
     * channelId(渠道号)
     * userId(用户Id)
     * clientId(个推开发者端)
     */
    private Map<String, String> combinationMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cellphone", account);
        // The password is sent encoded, the same form the success handler stores and autoLoginMap
        // later sends.
        map.put("pwd", StringUtils.encodeKey(password));
        map.put("channel", ConfigurationManager.instance()
                .getString(Constants.APP_CHANNEL));
        map.put("deviceToken", StringUtils.getDeviceId(this));
        // channelId and userId are always sent as "0" by both request maps.
        map.put("channelId", "0");
        map.put("userId", "0");
        map.put("clientId", ConfigurationManager.instance()
                .getString(Constants.GETUI_CLIENT_ID));
        return map;
    }

    /**
     * 支持自动登录的map
     */
    private Map<String, String> autoLoginMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cellphone", ConfigurationManager.instance().getString("hrvv.prefs.username"));
        // The stored password is already encoded, so it is sent without calling encodeKey again.
        map.put("pwd", ConfigurationManager.instance().getString("hrvv.prefs.password"));
        map.put("channel", ConfigurationManager.instance().getString(Constants.APP_CHANNEL));
        map.put("deviceToken", StringUtils.getDeviceId(this));
        map.put("channelId", "0");
        map.put("userId", "0");
        map.put("clientId", ConfigurationManager.instance().getString(Constants.GETUI_CLIENT_ID));
        return map;
    }

    /**
     * 跳转到注册界面
     */
    private void jumpToRegisterActivity() {
        Intent intent = new Intent(this, UserRegisterActivity.class);
        // Uses request code 1, but onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
    }

    private void jumpToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish closes the login screen, so going back from MainActivity does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the started activity returns result code 1111 this screen closes as well; any other
        // code leaves it open.
        if (resultCode == 1111) {
            finish();
        }
    }
}
