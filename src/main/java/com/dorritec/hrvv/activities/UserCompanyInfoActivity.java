/*
 * Shows the signed-in user's company profile and reloads it after an edit. onCreate calls
 * executeGetInfoTask. If the data network is up, it shows a progress dialog and sends the stored
 * login name, password and company id as JSON to LocalSearchEngine through GetInfoSearchPerformer.
 * The listener that setupListener registers in onResume receives the reply. It dismisses the
 * dialog and, for a StaffInfo with code 0, fills the views on the UI thread; for other codes it
 * shows the server's message. Tapping a phone or email row opens
 * UserCompanyInfoPhoneChangeActivity, and a RESULT_OK return triggers executeGetInfoTask again.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.GetInfoSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.StaffInfo;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 公司资料修改
 * 
 */
public class UserCompanyInfoActivity extends AbstractActivity implements
		View.OnClickListener {

	private TextView vNameTv, vGonghaoTv, vBuMenTv, vDianHua1Tv, vDianHua2Tv,
			vDianHua3Tv, vPhoneTv, vEmailTv;
	private View vDianHua1ItemLayout, vDianHua2ItemLayout, vDianHua3ItemLayout,
			vEmailItemLayout;

	public UserCompanyInfoActivity() {
		super(R.layout.activity_user_company_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		executeGetInfoTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupListener();

	}

	@Override
	protected void initComponents() {
		vNameTv = findView(R.id.userCompanyInfo_textView_name);
		vGonghaoTv = findView(R.id.userCompanyInfo_textView_gonghao);
		vBuMenTv = findView(R.id.userCompanyInfo_textView_bumen);
		vPhoneTv = findView(R.id.userCompanyInfo_textView_phone);
		vDianHua1Tv = findView(R.id.userCompanyInfo_textView_Dianhua1);
		vDianHua2Tv = findView(R.id.userCompanyInfo_textView_Dianhua2);
		vDianHua3Tv = findView(R.id.userCompanyInfo_textView_Dianhua3);
		vEmailTv = findView(R.id.userCompanyInfo_textView_Email);
		// Clicks are taken on the whole row layouts, not on the value text views, so onClick
		// switches on the layout ids.
		vDianHua1ItemLayout = findView(R.id.userCompanyInfo_layout_ItemDianhua1);
		vDianHua2ItemLayout = findView(R.id.userCompanyInfo_layout_ItemDianhua2);
		vDianHua3ItemLayout = findView(R.id.userCompanyInfo_layout_ItemDianhua3);
		vEmailItemLayout = findView(R.id.userCompanyInfo_layout_ItemEmail);
		vDianHua1ItemLayout.setOnClickListener(this);
		vDianHua2ItemLayout.setOnClickListener(this);
		vDianHua3ItemLayout.setOnClickListener(this);
		vEmailItemLayout.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked because every edit screen is started with request code 0; any
		// successful edit refetches the whole profile.
		if (resultCode == RESULT_OK) {
			executeGetInfoTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userCompanyInfo_layout_ItemDianhua1:
			// All four rows open the same edit screen. Only the title string differs, and that
			// screen uses it to decide which field to send; title4 switches it to email mode.
			jumpToChangePhoneActivity(UserCompanyInfoPhoneChangeActivity.class,
					getString(R.string.userCompanyInfo_title1), 0);
			break;

		case R.id.userCompanyInfo_layout_ItemDianhua2:
			jumpToChangePhoneActivity(UserCompanyInfoPhoneChangeActivity.class,
					getString(R.string.userCompanyInfo_title2), 0);
			break;
		case R.id.userCompanyInfo_layout_ItemDianhua3:
			jumpToChangePhoneActivity(UserCompanyInfoPhoneChangeActivity.class,
					getString(R.string.userCompanyInfo_title3), 0);
			break;
		case R.id.userCompanyInfo_layout_ItemEmail:
			jumpToChangePhoneActivity(UserCompanyInfoPhoneChangeActivity.class,
					getString(R.string.userCompanyInfo_title4), 0);
		}
	}

	private void jumpToChangePhoneActivity(final Class<?> target, String title,
			int requestCode) {
		final Intent intent = new Intent(this, target);
		// The edit screen reads this title back under the same "changePhoneTitle" key, so both
		// sides must keep the key identical.
		intent.putExtra("changePhoneTitle", title);
		startActivityForResult(intent, requestCode);

	}

	private void executeGetInfoTask() {
		if (NetworkManager.instance().isDataUp()) {
			// The dialog is kept in the inherited dialog field so that dismissDialog in the
			// listener can close it.
			dialog = HrvvProgressDialog.create(this,
					R.string.app_request_loading_info, false);
			dialog.show();
			LocalSearchEngine.instance().performSearch(
					new GetInfoSearchPerformer(JsonUtils.toJson(getInfoMap())));
		} else {
			UIUtils.showShortMessage(this,
					R.string.toast_error_not_connected);
		}
	}

	/**
	 * The company id is stored as a long and turned into its decimal string by concatenating with
	 * an empty string.
	 */
	private Map<String, String> getInfoMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName",
				ConfigurationManager.instance().getString(
						"hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.instance().getString(
				"hrvv.prefs.password"));
		map.put("companyId",
				ConfigurationManager.instance().getLong(
						"hrvv.prefs.companyid") + "");
		return map;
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
						// The dialog is dismissed for any result object, before the type check.
						dismissDialog();
						// Results that are not StaffInfo are ignored apart from closing the
						// dialog.
						if (obj instanceof StaffInfo) {
							final StaffInfo info = (StaffInfo) obj;
							UserCompanyInfoActivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A code of 0 means success and carries the staff
											// record in datas; any other code shows info as a
											// toast and leaves the views as they were.
											if (info.code == 0) {
												updateView(info.datas);
											} else {
												showShortToast(info.info);
											}
										}
									});
						}
					}

					@Override
					public void onFinished(long token) {

					}

					@Override
					public void onErrored() {
						// Errors dismiss the dialog and show the network error on the UI thread.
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
	 * 更新数据
	 * 
	 * @param staff
	 */
	private void updateView(StaffInfo.Staff staff) {
		vNameTv.setText(staff.userName);
		vGonghaoTv.setText(staff.userCode);
		vBuMenTv.setText(staff.deptName);
		vPhoneTv.setText(staff.cellphone);
		vDianHua1Tv.setText(staff.telephone1);
		vDianHua2Tv.setText(staff.telephone2);
		vDianHua3Tv.setText(staff.telephone3);
		vEmailTv.setText(staff.mail);
	}
}
