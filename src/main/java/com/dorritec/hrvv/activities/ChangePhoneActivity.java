/*
 * Changes the account's phone number in two steps: request an SMS security code for the new
 * number, then commit it together with that code. Both requests go through LocalSearchEngine and
 * reply to the one listener registered in onCreate. The isGetCheckCodeTask flag, set by whichever
 * request ran last, tells that listener how to treat a code-0 reply. A Handler counts down once
 * per second and keeps the code button disabled for the gap time. A successful commit stores the
 * new number as the username, opens UserLoginActivity with the "comeChangePhoneTo" extra, sets
 * result 1111 and finishes.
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
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.DoResetCellPhoneSearchPerformer;
import com.dorritec.hrvv.engines.GetResetCellPhoneSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class ChangePhoneActivity
	extends BaseFragmentActivity
	implements
	View.OnClickListener
{
	// 验证码的发送间隔时间
	private final int CHECK_CODE_SEND_GAP_TIME = 30;
	/**
	 * This is the only message code uiHandler handles; each such message draws one countdown tick.
	 */
	private final int WHAT_REFRESH_TIMER = 1;

	/**
	 * This counts down during each wait and is reset to the gap time when it reaches zero.
	 */
	private int currentSecond = CHECK_CODE_SEND_GAP_TIME;
	private EditText phoneNumEt;
	private EditText phoneCheckCodeEt;
	private Button getCheckCodeBtn;
	private Button registerCommintBtn;
	/**
	 * This is true after a code request and false after a commit, so a reply is read according to
	 * the last request sent.
	 */
	private boolean isGetCheckCodeTask = false;

	public ChangePhoneActivity ()
	{
		super(R.layout.activity_change_phone);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupListener();
	}

	@Override
	protected void initComponents()
	{
		phoneNumEt =
			(EditText) findViewById(R.id.et_register_phoneNum);
		phoneCheckCodeEt =
			(EditText) findViewById(R.id.et_register_CheckCode);
		getCheckCodeBtn =
			(Button) findViewById(R.id.btn_register_getCheckCode);
		registerCommintBtn =
			(Button) findViewById(R.id.btn_register_commint);
		getCheckCodeBtn.setOnClickListener(this);
		registerCommintBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_register_getCheckCode:
				executeGetCheckCodeTask();
				break;
			case R.id.btn_register_commint:
				executeCommitTask();
				break;
		}
	}

	private void setupListener()
	{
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
						// Every reply dismisses the dialog first, including replies to code
						// requests that never showed one.
						Result result = (Result)obj;
						if (result.code == 0) {
							// On code 0, the flag alone decides whether this was the code request
							// or the final commit.
							if (isGetCheckCodeTask) {
								showShortToast("短信已发送");
							} else {
								showShortToast("修改成功");
								Intent intent = new Intent(ChangePhoneActivity.this, UserLoginActivity.class);
								// The new number replaces the stored username before the login
								// screen starts.
								ConfigurationManager.
									instance().setString("hrvv.prefs.username", phoneNumEt.getText().toString());
								intent.putExtra("comeChangePhoneTo", true);
								startActivity(intent);
								setResult(1111);
								finish();
							}
						} else {
							// Failures of either request show the server's info text.
							showShortToast(result.info);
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

	/**
	 * 获取验证码并开始倒计时
	 */
	private void executeGetCheckCodeTask()
	{
		// A valid number is required, but unlike the commit, no network check or progress dialog
		// comes first.
		if (!isInvalidPhoneNo(phoneNumEt.getText().toString())) {
			isGetCheckCodeTask = true;
			getCheckCodeBtn.setEnabled(false);
			// The first tick is drawn at once, so the button shows 30 with the wait text before
			// the request is sent.
			uiHandler.sendEmptyMessage(WHAT_REFRESH_TIMER);

			LocalSearchEngine
				.instance()
				.performSearch(
					new GetResetCellPhoneSearchPerformer(JsonUtils
						.toJson(setupSecurityCodeParams())));
		}
	}

	private void executeCommitTask()
	{
		// Validation sets the error and focus on the first bad field and blocks the request.
		if (isHasNoInvalidInput()) {
			isGetCheckCodeTask = false;
			if (NetworkManager.instance().isDataUp()) {
				dialog = HrvvProgressDialog.create(this);
				dialog.show();

				LocalSearchEngine
					.instance()
					.performSearch(new DoResetCellPhoneSearchPerformer(JsonUtils
						.toJson(setupChangePhoneParams())));
			} else {
				UIUtils.showShortMessage(this,
					R.string.toast_error_not_connected);
			}

		}

	}

	private Map<String, String> setupChangePhoneParams()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName", ConfigurationManager.
			instance().getString("hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.
			instance().getString("hrvv.prefs.password"));
		map.put("cellphoneNew", phoneNumEt.getText().toString());
		// Only the security code goes through encodeKey; the password is the stored preference
		// value, which ChangePasswordActivity saves already encoded.
		map.put("securityCode",
			StringUtils.encodeKey(phoneCheckCodeEt.getText().toString()));
		return map;
	}

	private Map<String, String> setupSecurityCodeParams()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName", ConfigurationManager.instance().getString(
			"hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.instance().getString(
			"hrvv.prefs.password"));
		map.put("cellphoneNew", phoneNumEt.getText().toString());
		return map;
	}

	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case WHAT_REFRESH_TIMER:
					getCheckCodeBtn.setText(currentSecond
							+ getString(R.string.register_getCheckCode_wait_tips));
					// Trace: the tick shows 30, then 29 one second later, and so on; after the
					// tick that shows 1, the counter hits 0, so the label resets and the button is
					// re-enabled about 29 seconds after the first tick.
					currentSecond--;
					if (currentSecond == 0) {
						getCheckCodeBtn
							.setText(R.string.register_getCheckCode);
						currentSecond = CHECK_CODE_SEND_GAP_TIME;
						getCheckCodeBtn.setEnabled(true);
					} else {
						// Each tick schedules only the next one, so only one countdown message is
						// pending at a time.
						uiHandler.sendEmptyMessageDelayed(
							WHAT_REFRESH_TIMER, 1000);
					}
					break;
			}
		}
	};

	private boolean isHasNoInvalidInput()
	{
		String phone = phoneNumEt.getText().toString();
		String checkCode = phoneCheckCodeEt.getText().toString();
		return isPassAllCheck(phone, checkCode);
	}

	private boolean isPassAllCheck(String phone, String checkCode)
	{
		// The && short-circuits, so an invalid phone number stops the check before the code field
		// is examined or marked.
		return !isInvalidPhoneNo(phone) && !isInvalidCheckCode(checkCode);
	}

	private boolean isInvalidPhoneNo(String phoneNO)
	{
		boolean invalid;
		if (!StringUtils.IsValidMobileNo(phoneNO)) {
			phoneNumEt
				.setError(getErrorString(R.string.register_error_tips_phone));
			phoneNumEt.requestFocus();
			invalid = true;
		} else {
			phoneNumEt.setError(null);
			invalid = false;
		}
		return invalid;
	}

	private boolean isInvalidCheckCode(String checkCode)
	{
		boolean invalid;
		// Only emptiness is checked here: the code is not trimmed, and any non-empty text passes.
		if (TextUtils.isEmpty(checkCode)) {
			phoneCheckCodeEt
				.setError(getErrorString(R.string.register_error_tips_phoneCode));
			phoneCheckCodeEt.requestFocus();
			invalid = true;
		} else {
			phoneCheckCodeEt.setError(null);
			invalid = false;
		}
		return invalid;
	}

	private SpannableStringBuilder getErrorString(int msgId)
	{
		return StringUtils.stringToSpannable(getString(msgId));
	}
}
