package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.UserInfo;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.TitleView;

/**
 * 公司资料信息修改
 * 
 */
public class UserCompanyInfoPhoneChangeActivity extends AbstractActivity
		implements View.OnClickListener {

	private EditText vChangeContextEt;
	private String mTitleStr;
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

	}

	@Override
	protected void initComponents() {
		mTitleStr = getIntent().getStringExtra("changePhoneTitle");
		TitleView titleView = (TitleView) findView(R.id.userChangePhone_titleView_title);
		titleView.setOnTitleRrightActionListener(
				new TitleView.OnTitleRrightActionListener() {
					@Override
					public void onAction() {
						showShortToast("wanc");
					}
				},
				getString(R.string.userSetting_headerTitle_commit));
		titleView.setTitleText(mTitleStr);
		vChangeContextEt = (EditText) findView(R.id.userChangePhone_editText_input);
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
						final UserInfo info = (UserInfo) obj;
						UserCompanyInfoPhoneChangeActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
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
							}
						});
					}
				});
	}

	private void getDataTask() {

	}

}
