/*
 * Edits one company contact field (telephone1, telephone2, telephone3 or mail) and returns
 * RESULT_OK when the server accepts it. The title from the "changePhoneTitle" extra decides the
 * field and, for email, the input hint. The title bar's commit action calls getDataTask, which
 * sends stored credentials plus the typed value as JSON through UserSearchPerformer. The listener
 * registered in onResume handles the UserInfo reply: code 0 shows a success toast, sets RESULT_OK
 * and finishes, which makes UserCompanyInfoActivity reload; other codes show the server message.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.UserSearchPerformer;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

import java.util.HashMap;
import java.util.Map;

/**
 * 公司资料信息修改
 * 
 */
public class UserCompanyInfoPhoneChangeActivity extends AbstractActivity
		implements View.OnClickListener {

	private EditText vChangeContextEt;
	private String mTitleStr;
	/**
	 * Set only when the title equals the email title; getDataTask reads it to pick the "mail" key.
	 */
	private boolean isChangeEmail = false;

	public UserCompanyInfoPhoneChangeActivity() {
		super(R.layout.activity_user_company_info_phone_change);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupListener();
	}

	@Override
	protected void initComponents() {
		mTitleStr = getIntent().getStringExtra("changePhoneTitle");
		TitleView titleView = findView(R.id.userChangePhone_titleView_title);
		titleView.setOnTitleRrightActionListener(
				new TitleView.OnTitleRrightActionListener() {
					@Override
					public void onAction() {
						getDataTask();
					}
				},
				getString(R.string.userSetting_headerTitle_commit));
		titleView.setTitleText(mTitleStr);
		vChangeContextEt = findView(R.id.userChangePhone_editText_input);
		// The match is against the localized resource string, so the caller must pass the title
		// from the same resource for email mode to be chosen.
		if (getString(R.string.userCompanyInfo_title4).equals(mTitleStr)) {
			vChangeContextEt.setHint(R.string.userCompanyInfo_hint_email);
			isChangeEmail = true;
		}

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 设置数据监听
	 */
	private void setupListener() {

		LocalSearchEngine.instance().registerListener(
				new SearchManagerListener() {
					@Override
					public void onResults(SearchPerformer performer,
							final Object obj) {
						// The cast is unchecked, so a reply that is not a UserInfo throws a
						// ClassCastException on the callback thread.
						final UserInfo info = (UserInfo) obj;
						UserCompanyInfoPhoneChangeActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissDialog();
										if (info.code == 0) {
											showShortToast(R.string.userCompanyInfo_toast_success);
											// RESULT_OK is what the profile screen checks before
											// refetching, so it must be set before finish.
											setResult(RESULT_OK);
											finish();
										} else {
											showShortToast(info.info);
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
	 * Sends the changed value (user.do) under the key of the item being changed: mail or telephone1..3.
	 */
	private void getDataTask() {
		// When offline, no dialog is shown and nothing is sent.
		if (!NetworkManager.instance().isDataUp()) {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
			return;
		}
		dialog = HrvvProgressDialog.create(this, false);
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName", ConfigurationManager.instance().getString("hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.instance().getString("hrvv.prefs.password"));
		map.put("companyId", ConfigurationManager.instance().getLong("hrvv.prefs.companyid") + "");
		// String concatenation binds tighter than the conditional, so the key is "mail" or
		// "telephone" plus a digit. For example, title2 gives "telephone2". Any non-email title
		// other than title1 or title2 gives "telephone3". A null title outside email mode throws a
		// NullPointerException at equals.
		map.put(isChangeEmail ? "mail" : "telephone" + (mTitleStr.equals(getString(R.string.userCompanyInfo_title1)) ? 1
				: mTitleStr.equals(getString(R.string.userCompanyInfo_title2)) ? 2 : 3), vChangeContextEt.getText().toString());
		LocalSearchEngine.instance().performSearch(new UserSearchPerformer(JsonUtils.toJson(map)));
	}

}
