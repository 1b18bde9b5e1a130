/*
 * First step of payslip access: the user enters a name and an ID number, and Next is enabled only
 * while both fields hold text. On Next, a check request goes to LocalSearchEngine with the stored
 * user and company ids while a progress dialog is shown. Either callback dismisses the dialog; a
 * reply with code 0 opens PayslipConfirmPasswordActivity with a slide-left transition, and other
 * codes show the reply's info text. The listener is registered in onResume and its callbacks do
 * their UI work on the main thread.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.PayslipCheckUserPerformer;
import com.dorritec.hrvv.entries.PayslipResult;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.ClearableEditTextView;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 工资单登录界面
 */
public class PayslipCheckUserActivity extends AbstractActivity {

    private ClearableEditTextView inputName;

    private ClearableEditTextView inputNo;

    private Button buttonNext;

    /**
     * Created only in checkNext when the network is up, so the callbacks check it for null before
     * dismissing.
     */
    private Dialog dialog;

    public PayslipCheckUserActivity() {
        super(R.layout.activity_payslip_checkuser);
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

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The result is cast without a type check, so this listener expects only
                        // PayslipResult objects.
                        PayslipResult payslipResult= (PayslipResult) result;
                        if(payslipResult.code==0) {
                            loadConfirmPasswordUI();
                        }else {
                            // A nonzero code shows the server's info text and keeps the user on
                            // this screen.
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

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Any request failure shows the generic network error toast.
                        UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);
                    }
                });
            }

        });
    }

    private void loadConfirmPasswordUI() {
        Intent intent = new Intent(this, PayslipConfirmPasswordActivity.class);
        startActivity(intent);
        // Slide animation for the activity just started; this activity is not finished, so back
        // returns here.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void initComponents() {
        inputName = findView(R.id.activity_payslip_checkuser_input_name);
        inputNo = findView(R.id.activity_payslip_checkuser_input_no);
        buttonNext = findView(R.id.activity_payslip_checkuser_button_check);
        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkNext();
            }
        });
        inputName.setOnActionListener(new ClearableEditTextView.OnActionListener() {

            @Override
            public void onTextChanged(View view, String newtext) {

                // Next is enabled only when the other field's trimmed text and the new text are
                // both non-empty.
                if (!StringUtils.isNullOrEmpty(inputNo.getText().trim()) && !StringUtils.isNullOrEmpty(newtext)) {
                    buttonNext.setEnabled(true);
                } else {
                    buttonNext.setEnabled(false);
                }

            }

            @Override
            public void onClear(View view) {
                // Clearing either field disables Next.
                buttonNext.setEnabled(false);
            }
        });
        inputNo.setOnActionListener(new ClearableEditTextView.OnActionListener() {

            @Override
            public void onTextChanged(View view, String newtext) {

                if (!StringUtils.isNullOrEmpty(inputName.getText().trim()) && !StringUtils.isNullOrEmpty(newtext)) {
                    buttonNext.setEnabled(true);
                } else {
                    buttonNext.setEnabled(false);
                }
            }

            @Override
            public void onClear(View view) {
                buttonNext.setEnabled(false);
            }
        });

    }

    private void checkNext() {
        // Both inputs are trimmed before they go into the request.
        String name = inputName.getText().trim();
        String no = inputNo.getText().trim();
        if (NetworkManager.instance().isDataUp()) {
            dialog = HrvvProgressDialog.create(this);
            dialog.show();
            // The map is serialized to JSON and handed to the performer; the reply arrives in the
            // listener registered in onResume.
            LocalSearchEngine.instance().performSearch(new PayslipCheckUserPerformer(JsonUtils.toJson(combinationMap(name, no))));
        } else {
            UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
        }
    }

    private Map<String, String> combinationMap(String name, String no) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
            map.put("companyId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
            // Only the name is URL-encoded as UTF-8; the card number is sent as typed, after
            // trimming.
            map.put("userName", URLEncoder.encode(name, "utf-8"));
            map.put("userCard", no);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
