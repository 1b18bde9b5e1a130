/*
 * Requests a password reset by email. A valid address is sent as a JSON body with a "mail" key
 * through LocalSearchEngine using a DoResetPwdByMailSearchPerformer. The send button is then
 * disabled and counts down once per second through uiHandler, so a new request can't be sent for
 * about 30 seconds. The listener registered in onCreate handles the answer: success opens the
 * login screen and closes this one, while a rejection resets the countdown and marks the email
 * field with the server message.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.engines.DoResetPwdByMailSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.AbstractActivity;

import java.util.HashMap;
import java.util.Map;

public class LookForPasswordByEmailActivity extends AbstractActivity implements View.OnClickListener {

    private EditText vEmailEt;

    private Button vGetCheckCodeBtn;

    private TextView vSuccessTv;

    private final int CHECK_CODE_SEND_GAP_TIME = 30;

    private final int WHAT_REFRESH_TIMER = 0x0001;

    /**
     * Seconds left on the resend countdown; it is restored to CHECK_CODE_SEND_GAP_TIME when the
     * countdown reaches zero or the server rejects the request.
     */
    private int currentSecond = CHECK_CODE_SEND_GAP_TIME;

    public LookForPasswordByEmailActivity() {
        super(R.layout.activity_lookfor_email);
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
    protected void initComponents() {
        vEmailEt = findView(R.id.lookforEmail_editeText_email);
        vGetCheckCodeBtn = findView(R.id.btn_lookfor_getCheckCode);
        vGetCheckCodeBtn.setOnClickListener(this);
        vSuccessTv = findView(R.id.tv_lookfor_successTips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_lookfor_getCheckCode:
            executeResetPwdByEmailTask();
            break;
        default:
            break;
        }
    }

    /**
     * Hides any earlier success tip first. An invalid address only gets the field error set by
     * isInvalidEmail; a valid one disables the button, starts the countdown at once and sends the
     * request.
     */
    private void executeResetPwdByEmailTask() {
        vSuccessTv.setVisibility(View.GONE);
        if (isInvalidEmail(vEmailEt.getText().toString())) {
            
        } else {
            vGetCheckCodeBtn.setEnabled(false);
            uiHandler.sendEmptyMessage(WHAT_REFRESH_TIMER);
            LocalSearchEngine.instance().performSearch(
                    new DoResetPwdByMailSearchPerformer(JsonUtils.toJson(setupParams())));
        }
    }

    /**
     * Each WHAT_REFRESH_TIMER message shows the current second, decrements it and re-posts itself
     * one second later. Starting from 30 the button reads 30, 29 … 1; after showing 1 the value
     * drops to 0, so the label is restored, the counter reset to 30 and the button re-enabled,
     * with no further post.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_REFRESH_TIMER:
                vGetCheckCodeBtn.setText(currentSecond + getString(R.string.register_getCheckCode_wait_tips));
                currentSecond--;
                if (currentSecond == 0) {
                    vGetCheckCodeBtn.setText(R.string.forgetPwd_pwd_change_email_tips);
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
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer performer, Object obj) {

                // View updates are posted with runOnUiThread so they run on the main thread
                // whatever thread delivers the result.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        // obj is cast straight to Result, so the performer must deliver a Result
                        // object here.
                        Result result = (Result) obj;
                        if (result.code == 0) {
                            showShortToast(R.string.forgetPwd_pwd_change_email_success);
                            vSuccessTv.setVisibility(View.VISIBLE);
                            Intent i = new Intent(LookForPasswordByEmailActivity.this, UserLoginActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            showShortToast(result.info);
                            vGetCheckCodeBtn.setText(R.string.forgetPwd_pwd_change_email_tips);
                            currentSecond = CHECK_CODE_SEND_GAP_TIME;
                            vGetCheckCodeBtn.setEnabled(true);
                            // A rejected request cancels the pending countdown tick and re-enables
                            // the button at once, so the user can correct the address and resend
                            // without waiting.
                            uiHandler.removeMessages(WHAT_REFRESH_TIMER);
                            vEmailEt.setError(StringUtils.stringToSpannable(result.info));
                            vEmailEt.requestFocus();
                        }
                    }
                });
            }

            @Override
            public void onFinished(long token) {
            }

            // On a network error only a message is shown; the button stays disabled until the
            // countdown runs out.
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

    private Map<String, String> setupParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mail", vEmailEt.getText().toString());
        return params;
    }

    /**
     * Returns true for an invalid address and, as a side effect, sets or clears the field's error
     * text.
     */
    private boolean isInvalidEmail(String email) {
        if (!StringUtils.isEmail(email)) {
            vEmailEt.setError(getErrorString(R.string.register_error_tips_email));
            return true;
        } else {
            vEmailEt.setError(null);
            return false;
        }
    }

    private SpannableStringBuilder getErrorString(int resId) {
        return StringUtils.stringToSpannable(getString(resId));
    }
}
