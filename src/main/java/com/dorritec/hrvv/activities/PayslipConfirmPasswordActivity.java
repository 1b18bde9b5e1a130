/*
 * Second step of payslip access: the user types a payslip password twice, and the confirm button
 * is enabled only while both fields hold text. On click the trimmed entries must match; the
 * matching value is encoded with StringUtils.encodeKey and sent with the stored user and company
 * ids through LocalSearchEngine. A reply with code 0 opens PayslipListActivity; otherwise the
 * reply's info text is shown. The progress dialog is stored in the dialog field inherited from
 * AbstractActivity, and both callbacks call dismissDialog on the main thread before reacting.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.PayslipConfirmPasswordPerformer;
import com.dorritec.hrvv.entries.PayslipResult;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @ClassName: PayslipConfirmPasswordActivity
 * @Description: 确认工资单密码
 */
public class PayslipConfirmPasswordActivity extends AbstractActivity {

    private EditText inputPassword;

    private EditText inputConfirmPassword;

    private Button buttonConfirm;


    public PayslipConfirmPasswordActivity() {
        super(R.layout.activity_payslip_confirm_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer task, final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The result is cast without a type check, so this listener expects only
                        // PayslipResult objects.
                        PayslipResult payslipResult= (PayslipResult) result;
                        // Code 0 means the password was accepted; any other code shows the
                        // server's info text and stays here.
                        if(payslipResult.code==0) {
                            loadPayslipListUI();
                        }else {
                            UIUtils.showShortMessage(getApplicationContext(), payslipResult.info);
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
                        // Any request failure shows the generic network error toast.
                        UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);

                    }
                });
            }


        });
    }

    private void loadPayslipListUI() {
        Intent intent = new Intent(this, PayslipListActivity.class);
        startActivity(intent);
        // Slide animation for the list screen just started; this activity is not finished, so back
        // returns here.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void initComponents() {
        inputPassword = findView(R.id.activity_payslip_checkuser_input_password);
        inputConfirmPassword = findView(R.id.activity_payslip_checkuser_input_confirm_password);
        buttonConfirm = findView(R.id.activity_payslip_checkuser_button_check);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmPassword();
            }
        });
        inputPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enabled only when this field and the other both have at least one character;
                // spaces count here, and trimming happens later in confirmPassword.
                if (s.length() > 0) {
                    if (inputConfirmPassword.getText().toString().length() > 0) {
                        buttonConfirm.setEnabled(true);
                    } else {
                        buttonConfirm.setEnabled(false);
                    }

                } else {
                    buttonConfirm.setEnabled(false);
                }
            }

            // Only onTextChanged matters here; the other TextWatcher callbacks are left empty.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rule as the password watcher, with the roles of the two fields swapped.
                if (s.length() > 0) {
                    if (inputPassword.getText().toString().length() > 0) {
                        buttonConfirm.setEnabled(true);
                    } else {
                        buttonConfirm.setEnabled(false);
                    }

                } else {
                    buttonConfirm.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void confirmPassword() {
        String password = inputPassword.getText().toString().trim();
        String confirmation = inputConfirmPassword.getText().toString().trim();
        // Values are compared after trimming, so "abc " and "abc" match and "abc" is sent.
        if (!confirmation.equals(password)) {
            UIUtils.showShortMessage(this, R.string.change_password_not_same);
        } else {
            if (NetworkManager.instance().isDataUp()) {
                // The dialog goes into the inherited field that dismissDialog is called on in both
                // callbacks, and shows the app_loading_login message.
                dialog = HrvvProgressDialog.create(this, R.string.app_loading_login,false);
                dialog.show();
                LocalSearchEngine engine = LocalSearchEngine.instance();
                // confirmation equals password at this point, so sending either gives the same
                // request.
                engine.performSearch(new PayslipConfirmPasswordPerformer(JsonUtils.toJson(combinationMap(confirmation))));
            } else {
                UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
            }
        }


    }

    private Map<String, String> combinationMap(String password) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
        map.put("companyId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
        // The password is passed through StringUtils.encodeKey before it is sent as pwd; the ids
        // are sent as text of the stored longs.
        map.put("pwd", StringUtils.encodeKey(password));
        return map;
    }

}
