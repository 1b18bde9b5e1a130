/*
 * Lets the user change the account password. The three trimmed fields are validated first, then
 * network availability is checked. A progress dialog is shown while DoChangePwdSearchPerformer
 * sends the stored phone and the encoded old and new passwords through LocalSearchEngine. The
 * listener registered in onResume moves each callback to the UI thread and dismisses the dialog.
 * On result code 0 it stores the encoded new password, sets result 1111 and finishes; any other
 * code shows the server's info text, and an error shows the network error screen.
 */
package com.dorritec.hrvv.activities;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.DoChangePwdSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Result;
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

public class ChangePasswordActivity
	extends AbstractActivity
{

	private EditText inputOldPassword;
	private EditText inputNewPassword;
	private EditText inputRetryPassword;
	private Button buttonChange;
	/**
	 * This is kept from the last submit so the success callback can store it; it equals the new
	 * password once validation passes.
	 */
	private String retryPassword;

	public ChangePasswordActivity ()
	{
		super(R.layout.activity_change_password);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setupListener();
	}

	private void setupListener()
	{
		// Callbacks are posted with runOnUiThread because they touch dialogs and views.
		LocalSearchEngine.instance().registerListener(new SearchManagerListener()
		{

			@Override
			public void onResults(SearchPerformer performer, final Object obj)
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						dismissDialog();

						// Replies that are not a Result only dismiss the dialog.
						if (obj instanceof Result) {
							Result result = (Result)obj;
							if (result.code == 0) {
								UIUtils
									.showShortMessage(getApplicationContext(),
										R.string.change_password_change_success);
								// The password preference holds the encodeKey form of the new
								// password, the same encoding used for the request fields.
								ConfigurationManager
									.instance()
									.setString(
										"hrvv.prefs.password",
										StringUtils
											.encodeKey(retryPassword));
								// The result code 1111 is the value this screen hands back to its
								// caller on success.
								setResult(1111);
								finish();
							} else {
								UIUtils.showShortMessage(
									getApplicationContext(), result.info);
							}
						}
					}
				});
			}

			@Override
			public void onFinished(long token)
			{

			}

			@Override
			public void onErrored()
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						showErrorNetWork();
					}
				});
			}

		});
	}

	@Override
	protected void initComponents()
	{
		inputOldPassword =
			findView(R.id.activity_change_password_input_old_password);
		inputNewPassword =
			findView(R.id.activity_change_password_input_new_password);
		inputRetryPassword =
			findView(R.id.activity_change_password_input_retry_password);
		buttonChange =
			findView(R.id.activity_change_password_button_change);
		buttonChange.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				changeSubmit();
			}
		});
	}

	protected void changeSubmit()
	{
		String oldPassword =
			inputOldPassword.getText().toString().trim();
		String newPassword =
			inputNewPassword.getText().toString().trim();
		// This is read before validation, so the field holds whatever was typed even when the
		// submit is rejected.
		retryPassword =
			inputRetryPassword.getText().toString().trim();

		// Nothing is sent and no dialog appears until every field passes.
		if (!isHasInValidInput()) {
			if (NetworkManager.instance().isDataUp()) {
				dialog = HrvvProgressDialog.create(this,
					R.string.app_loading_change, false);
				dialog.show();

				// The request carries the map as JSON; the reply arrives later through the
				// listener, not as a return value.
				LocalSearchEngine
					.instance()
					.performSearch(
						new DoChangePwdSearchPerformer(JsonUtils
							.toJson(combinationMap(oldPassword,
								newPassword))));
			} else {
				UIUtils.showShortMessage(this,
					R.string.toast_error_not_connected);
			}
		}

	}

	private Object combinationMap(String oldPassword, String newPassword)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("cellphone", ConfigurationManager.instance().getString(
			"hrvv.prefs.phone"));
		map.put("pwd", StringUtils.encodeKey(oldPassword));
		map.put("pwdNew", StringUtils.encodeKey(newPassword));
		return map;
	}

	private boolean isHasInValidInput()
	{
		String oldPassword =
			inputOldPassword.getText().toString().trim();
		String newPassword =
			inputNewPassword.getText().toString().trim();
		String retryPwd =
			inputRetryPassword.getText().toString().trim();

		// The checks short-circuit left to right, so only the first failing field gets the error
		// and focus. For example, an old password of "abc" stops at the first check, and a
		// mismatch is reported only when all three fields are 6 to 20 long.
		return isInvalidPassword(oldPassword, inputOldPassword)
			|| isInvalidPassword(newPassword, inputNewPassword)
			|| isInvalidPassword(retryPwd, inputRetryPassword)
			|| isDifferPasswrod(newPassword, retryPwd);
	}

	private boolean isInvalidPassword(String password, EditText pwdEt)
	{
		boolean invalid = true;
		if (StringUtils.isNullOrEmpty(password)) {
			pwdEt.setError(getErrorString(R.string.register_error_tips_pwdLength));
			pwdEt.requestFocus();
		} else {
			// Both bounds are inclusive, as measured by StringUtils.getStringLength: "abcdef"
			// passes and a 21-character value fails.
			if (StringUtils.getStringLength(password) < 6
				|| StringUtils.getStringLength(password) > 20) {
				pwdEt.setError(getErrorString(R.string.register_error_tips_pwdLength));
				pwdEt.requestFocus();
			} else {
				// Clearing the error removes a marker left by an earlier failed submit.
				pwdEt.setError(null);
				invalid = false;
			}
		}
		return invalid;
	}

	private boolean isDifferPasswrod(String password, String confirmPassword)
	{
		boolean differ;
		// This is an exact, case-sensitive comparison of the trimmed values; the error is always
		// placed on the retry field.
		if (!password.equals(confirmPassword)) {
			inputRetryPassword
				.setError(getErrorString(R.string.register_error_tips_differPsw));
			inputRetryPassword.requestFocus();
			differ = true;
		} else {
			inputRetryPassword.setError(null);
			differ = false;
		}
		return differ;
	}

	private SpannableStringBuilder getErrorString(int msgId)
	{
		return StringUtils.stringToSpannable(getString(msgId));
	}

}
