/*
 * Puts an ID number and password check in front of the payslip screens. The submit button is
 * enabled only while both fields hold text, and each field has its own listener that also reads
 * the other field. On submit, if data is up, a progress dialog is shown. A request then goes
 * through LocalSearchEngine with the stored login and company IDs, the encoded password and the ID
 * number. The listener registered in onResume closes the dialog and opens PayslipListActivity on
 * code 0, or otherwise shows the server message. A separate link opens PayslipCheckUserActivity.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.PayslipPasswordPerformer;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 工资单密码验证
 *
 */
public class PayslipPasswordActivity extends AbstractActivity {

	private EditText inputPassword;
	private ClearableEditTextView inputNo;
	private Button buttonPassword;

	/**
	 * This stays null until loadPassword first sends a request, which is why both callbacks check
	 * it before dismissing.
	 */
	public Dialog dialog;

	public PayslipPasswordActivity() {
		super(R.layout.activity_payslip_password);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The cast assumes every result reaching this listener is a PayslipResult;
						// any code other than 0 shows info as a toast.
						PayslipResult checkUser = (PayslipResult) obj;
						if (checkUser.code == 0) {
							// On success the list opens with a slide-in animation; this screen is
							// not finished, so it stays on the back stack.
							loadPayslipListUI();
						} else {
							UIUtils.showShortMessage(getApplicationContext(), checkUser.info);
						}
					}
				});
			}

			@Override
			public void onErrored() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_net);
					}
				});
			}

			@Override
			public void onFinished(long token) {
			}

		});
	}

	private void loadPayslipListUI() {
		Intent i = new Intent(this, PayslipListActivity.class);
		startActivity(i);
		//进入动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void initComponents() {
		inputNo = findView(R.id.activity_payslip_passsword_input_no);
		inputPassword = findView(R.id.activity_payslip_passsword_input_password);
		TextView textForget = findView(R.id.activity_payslip_passsword_text_forget);
		textForget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCheckUser();
			}
		});
		buttonPassword = findView(R.id.activity_payslip_passsword_button_check);
		buttonPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPassword();
			}
		});
		inputNo.setOnActionListener(new ClearableEditTextView.OnActionListener() {
			@Override
			public void onTextChanged(View view, String str) {
				// Enabling needs both fields non-empty; for example, typing an ID while the
				// password is still empty leaves the button disabled.
				if (!StringUtils.isNullOrEmpty(inputPassword.getText().toString())&&!StringUtils.isNullOrEmpty(str)) {
					buttonPassword.setEnabled(true);
				} else {
					buttonPassword.setEnabled(false);
				}
			}
			
			@Override
			public void onClear(View view) {
				// Clearing the ID field disables submission whatever the password holds.
				buttonPassword.setEnabled(false);
			}
		});
		inputPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This mirrors the ID listener: a non-empty password enables the button only when
				// the ID field also has text.
				if (s.length() > 0) {
					if (StringUtils.isNullOrEmpty(inputNo.getText().toString())) {
						buttonPassword.setEnabled(false);
					} else {
						buttonPassword.setEnabled(true);
					}
				} else {
					buttonPassword.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadCheckUser() {
		Intent i = new Intent();
		i.setClass(this, PayslipCheckUserActivity.class);
		startActivity(i);
		//进入动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void loadPassword() {
		// Both values are trimmed here, while the enable checks use the raw text, so input made
		// only of spaces reaches the request as empty strings.
		String password = inputPassword.getText().toString().trim();
		String no = inputNo.getText().toString().trim();
		if (NetworkManager.instance().isDataUp()) {
			dialog = HrvvProgressDialog.create(this);
			dialog.show();
			LocalSearchEngine.instance().performSearch(
					new PayslipPasswordPerformer(JsonUtils.toJson(combinationMap(password, no))));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}
	}

	private Map<String, String> combinationMap(String password, String no) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
		map.put("companyId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
		// Only the password passes through StringUtils.encodeKey; the ID number is sent as typed,
		// after trimming.
		map.put("pwd", StringUtils.encodeKey(password));
		map.put("userCard", no);
		return map;
	}
}
