/*
 * Shows the signed-in user's fans as a pull-to-refresh list that loads more pages on its own, and
 * lets each fan's using status be toggled from its row. Both list pages and toggles go through
 * LocalSearchEngine: GetFansSearchPerformer fetches pages and DoChangeFanSearchPerformer sends a
 * toggle. The listener set up in setupGetFansTaskListener sorts results by type, with Company for
 * a page and Result for a toggle. A toggle keeps its position, prior code, fan id and status in
 * fields until its Result arrives. A successful toggle also updates a serialized Fan stored at
 * SystemUtils.getFanCompanyPath().
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.UserFanListAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.DoChangeFanSearchPerformer;
import com.dorritec.hrvv.engines.GetFansSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.entries.Company;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StorageUtil;
import com.dorritec.hrvv.utils.SystemUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFanListActivity extends BaseListActivity {

	private UserFanListAdapter mAdapter;
	/**
	 * Read from the "companyToCompanyList" extra in initView; its only effect is to switch the
	 * title text.
	 */
	private boolean isComeFromTabSubCompanyActivity = false; // 是否从TabSubCompanyActivity过来的
	private View vNoAttentionCompanyTips;
	/**
	 * Adapter row of the toggle now in flight. MyToggleStateListener writes it and the Result
	 * handler reads it to update that row.
	 */
	private int mCurrentPosition; // 当前操作的位置
	/**
	 * State code the row had before the toggle; getCurrentStateCode flips it.
	 */
	private String mChangeBeforeStateCode; // 操作之前的状态代码
	/**
	 * Points at the adapter's own list, set on each page result that has data. The toggle handler
	 * searches it for the fan to store.
	 */
	private List<Fan> fans;
    /**
     * Fan id and status of the last toggle sent, set in setupDoChangeStateParams and compared with
     * the stored Fan when the Result arrives.
     */
    public String fansId;
	public String usingStatus ="";

	public UserFanListActivity() {
		super(R.layout.activity_user_fan_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered again on every resume so that search results reach this
		// activity once it is visible.
		setupGetFansTaskListener();
	}

	private void initView() {
		isComeFromTabSubCompanyActivity = getIntent().getBooleanExtra("companyToCompanyList", false);
		TitleView title = findView(R.id.activity_companyList_title);
		vNoAttentionCompanyTips = findViewById(R.id.activity_contacts_view_noAttention);

		if (isComeFromTabSubCompanyActivity) {
			title.setTitleText(R.string.company_select_title);
		}

		mListView = (PullToRefreshListView) findViewById(R.id.pullLV_common_list_Container);
		mAdapter = new UserFanListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setAutoLoadMore(true);
		mListView.setFooterDividersEnabled(false);
		mListView.setDoRefreshOnUIChanged(true);
		
		mAdapter.setToggleStateListener(new MyToggleStateListener());
	}

	@Override
	public void onBaseRefresh() {
		super.onBaseRefresh();
		// A refresh empties the adapter and resets paging before asking for the first page, with a
		// progress dialog.
		mAdapter.clear();
		pageReset();
		executeGetFanListTask(true);
	}

	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * The flag goes to the network check: refresh passes true and load-more passes false.
	 */
	private void executeGetFanListTask(boolean isShowDialog) {
		if (isNetWorkStateValid(isShowDialog)) {
			LocalSearchEngine.instance().performSearch(
					new GetFansSearchPerformer(JsonUtils.toJson(setupGetFansParams())));
		}
	}

	/**
	 * Registers the listener before sending so the Result is received. The progress dialog shown
	 * here is dismissed in onResults.
	 */
	private void executeDoChangeFanTask(String fansId, String status) {
		setupGetFansTaskListener();
		if (NetworkManager.instance().isDataUp()) {
			dialog = HrvvProgressDialog.create(this, R.string.app_loading_change_fans, true);
			dialog.show();

			LocalSearchEngine.instance().performSearch(
					new DoChangeFanSearchPerformer(JsonUtils.toJson(setupDoChangeStateParams(fansId, status))));
		} else {
			UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
		}
	}

	private Map<String, String> setupGetFansParams() {

		Map<String, String> map = new HashMap<String, String>();

		// The list request sends the stored login name and password, not the user id.
		map.put("loginName", ConfigurationManager.instance().getString("hrvv.prefs.username"));
		map.put("pwd", ConfigurationManager.instance().getString("hrvv.prefs.password"));

		return map;
	}
 
	private Map<String, String> setupDoChangeStateParams(String fansId, String status) {

		Map<String, String> map = new HashMap<String, String>();

		map.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
		map.put("fansId", fansId);
		map.put("usingStatus", status);

		// Kept so the Result handler knows which fan and status this toggle was for.
		this.fansId  = fansId;
		this.usingStatus =status;

		return map;
	}

	@Override
	public void onBaseLoadMore() {
		super.onBaseLoadMore();
		executeGetFanListTask(false);
	}

	private void setupGetFansTaskListener() {
		LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

			@Override
			public void onResults(SearchPerformer performer, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						if (obj instanceof Company) { // 如果获取绑定的列表
							Company company = (Company) obj;

							// No data hides the list and shows the empty tips view, leaving paging
							// untouched.
							if (company.datas == null) {
								dismissDialog();
								mListView.setVisibility(View.GONE);
								vNoAttentionCompanyTips.setVisibility(View.VISIBLE);
								return;
							}
							
							fans = mAdapter.mList;
							
							// The page counter moves on even when company.code is non-zero.
							pagePlusOne();
							clearListViewLoadDataState();

							if (company.code == 0) {
								updataView(company);
							} else {
								UIUtils.showShortMessage(getApplicationContext(), company.info);
							}
						} else if (obj instanceof Result) { // 如果操作绑定公司的状态
							Result result = (Result) obj;
							if (result.code == 0) {
								// The row's checked flag is the flip of the flipped code. With
								// prior code "1", getCurrentStateCode gives "0", so true is
								// stored; with prior "0" it gives "1", so false is stored.
								mAdapter.getIsSelected().put(mCurrentPosition, 
										(getCurrentStateCode() == "1" ? false : true));
								mAdapter.notifyDataSetChanged();
								sendBroadcast(new Intent("actionFansChange"));
								sendBroadcast(new Intent("hrvv.action.fans.change"));


								Fan fan = (Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath());

								// When a fan was sent with status "0" and it is the stored Fan,
								// the file is deleted. The first fan in the list with using status
								// 1 is then saved in its place, and if there is none the file
								// stays deleted.
								if (fan != null && fan.getId().equals(fansId)&&usingStatus.equals("0")) {
									SystemUtils.getFanCompanyPath().delete();
									for (Fan fan1 : fans) {
										if (fan1.getUsingStatus() == 1) {
											saveFanCompany(fan1);
											break;
										}
									}
								}
								// Status "1" stores the toggled fan. There is no break, so if the
								// id matches more than one fan, the last match wins.
								if(usingStatus.equals("1")){
									for (Fan fan1 :fans ) {
										if(fan1.getId().equals(fansId)){
											saveFanCompany(fan1);
										}
									}
								}
							} else {
								UIUtils.showShortMessage(getApplicationContext(), result.info);
							}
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
						// Errors are shown on the UI thread because the engine calls back on
						// another thread.
						showErrorNetWork();
					}
				});
			}
		});
	}

	private void saveFanCompany(Fan fan) {
		StorageUtil.SerializeToFile(fan, SystemUtils.getFanCompanyPath().getAbsolutePath());
	}

	// 更新界面
	private void updataView(Company company) {
		mAdapter.appendToList(company.datas);
		updateCanLoadMoreState();
		// Refresh-on-UI-change is switched off once a page has been shown.
		mListView.setDoRefreshOnUIChanged(false);
	}

	// 返回状态码
	private String getCurrentStateCode() {
		// "1" gives "0", and any other value, including null, gives "1".
		return ("1".equals(mChangeBeforeStateCode) ? "0" : "1");
	}
	

	/**
	 * Adapter callback for a row's state button. It records the row and its current code, then
	 * sends that code as the status.
	 */
	private class MyToggleStateListener implements UserFanListAdapter.IToggleStateListener {
		@Override
		public void onClickStateBtn(int position, String fansId, String stateCode) {
			mChangeBeforeStateCode = stateCode;
			mCurrentPosition = position;
			executeDoChangeFanTask(fansId, stateCode); // 启动客户关注状态操作
		}
	}

}
